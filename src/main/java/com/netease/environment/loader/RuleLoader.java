/*
 * Reads the rules asset on the first call into a map kept in file order, and returns that same map
 * to every later call, so each pattern is compiled once per process.
 */
package com.netease.environment.loader;

import android.content.Context;

import com.netease.environment.regex.RegexRule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the regex rules, id to rule, from the asset regex_rules.txt (one rule a line: the id,
 * a space, the pattern), once.
 */
public class RuleLoader {
    private final static String RULES_ASSET = "regex_rules.txt";
    private static Map<String, RegexRule> sRegexRules;

    /**
     * Synchronized so two first calls cannot both parse; a failed read or bad pattern leaves the
     * cache null, and the next call tries again.
     */
    public static synchronized Map<String, RegexRule> loadRegexRules(Context context) throws IOException {
        if (sRegexRules == null) {
            Map<String, RegexRule> rules = new LinkedHashMap<String, RegexRule>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(RULES_ASSET), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int space = line.indexOf(' ');
                    // Lines without a space, or starting with one, are skipped; "7 abc" maps id
                    // "7" to pattern "abc", and a repeated id keeps the later pattern.
                    if (space > 0) {
                        rules.put(line.substring(0, space), new RegexRule(line.substring(space + 1)));
                    }
                }
            } finally {
                reader.close();
            }
            sRegexRules = rules;
        }
        return sRegexRules;
    }
}
