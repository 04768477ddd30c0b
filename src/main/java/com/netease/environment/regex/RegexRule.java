/*
 * Compiles the pattern once, throwing on bad syntax, and hands out a fresh matcher for each text.
 */
package com.netease.environment.regex;

import java.util.regex.Pattern;

/**
 * One review rule: a compiled regular expression.
 */
public class RegexRule {
    private final Pattern pattern;

    public RegexRule(String regex) {
        pattern = Pattern.compile(regex);
    }

    public PatternMatcher matcher(String text) {
        return new PatternMatcher(pattern.matcher(text));
    }
}
