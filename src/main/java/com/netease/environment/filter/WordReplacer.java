/*
 * Masks matched text in a source string by running every loaded regex rule over a parallel format
 * string and then copying the source one code point at a time. Matches are recorded as per-char
 * flags over the format and mapped onto source code points by position, so the two strings have to
 * line up one code point to one. Runs of masked code points collapse into a single replacement,
 * and the outcome is packed into a coded result string by ResultBuilder. An interrupt seen during
 * the work ends the call early with a timeout result.
 */
package com.netease.environment.filter;

import android.content.Context;

import com.netease.environment.common.Config;
import com.netease.environment.common.ErrorReporter;
import com.netease.environment.loader.RuleLoader;
import com.netease.environment.regex.PatternMatcher;
import com.netease.environment.regex.RegexRule;
import com.netease.environment.util.Logger;
import com.netease.environment.util.ResultBuilder;
import com.netease.environment.util.TextConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Replaces the sensitive words in the given string with the character specified.
 *
 */
public class WordReplacer {
    private final static String logTag = "c";

    /**
     * Returns a result containing the text replaced the words which were matched.
     *
     * @param source the source text
     * @param format the text need to be filtered
     * @return a result containing the text replaced the words which were matched
     */
    public static String replaceWordsFast(Context context, final String source, final String format) {
        String formatString = source;
        if (Config.isTextConversionEnabled()) {
            formatString = TextConverter.convert(source);
        }

        // Lengths are compared in code points, not chars, because the later walk advances through
        // the text one code point at a time, so a surrogate pair counts once.
        int sourceLength = Character.codePointCount(formatString, 0, formatString.length());//length of formatString counted in code points
        int formatLen = Character.codePointCount(format, 0, format.length());
        if (sourceLength != formatLen) {
            Logger.debug(logTag, "source length:" + sourceLength + " format length:" + formatLen);
            // When the lengths differ, positions cannot be mapped, so the whole text is reported
            // as the configured replacement with an empty regex list.
            return ResultBuilder.buildWithRegexList(206, Config.getReplacement(), new ArrayList<String>(), "R_1");
        }
        try {
            Logger.debug(logTag, "replace words fast mode");
            // Thread.interrupted() also clears the flag, so whichever check runs first consumes
            // the interrupt and returns code 100.
            if (Thread.interrupted()) {
                return ResultBuilder.build(100, "time out", "-1", "R_6");
            }
            Map<String, RegexRule> regexRules = RuleLoader.loadRegexRules(context);
            int formatLength = format.length();
            // One flag per char of format, not per code point, set to 1 for each char inside any
            // match; overlapping matches from different rules just set the same flags again.
            final int[] isWildcarded = new int[formatLength];
            final List<String> matchedRegexList = new ArrayList<String>();
            for (Map.Entry<String, RegexRule> entry : regexRules.entrySet()) {
                final String matchedRegex = entry.getKey();
                PatternMatcher matcher = entry.getValue().matcher(format);

                boolean found = false;
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    String matchedWord = matcher.group();
                    Logger.debug(logTag, "the regex " + matchedRegex + " matches " + matchedWord + " at " + start + " to " + end);
                    // Only non-empty, in-range matches set flags, yet any match, even an empty
                    // one, marks the rule as found.
                    if (start >= 0 && end > start && formatLength >= end) {
                        for (int i = start; i < end; i++) {
                            isWildcarded[i] = 1;
                        }
                    }
                    if (Thread.interrupted()) {
                        return ResultBuilder.build(100, "time out", "-1", "R_2");
                    }
                    found = true;
                }
                if (found) {
                    matchedRegexList.add(matchedRegex);
                }
            }

            StringBuilder replaced = new StringBuilder();

            //if 1, the corresponding word is the dirty or match the word need to be filtered
            int[] isReplaceWord = new int[sourceLength];
            char[] textOriginalArray = source.toCharArray();
            int formatIndex = 0;
            int textIndex = 0;
            int lastIsReplaceWord = 0;
            // Here i counts code points, while formatIndex and textIndex are char offsets into
            // format and source, each advanced by the width of its own current code point, so the
            // strings stay aligned even where a code point has different widths in each.
            for (int i = 0; i < sourceLength; i ++) {
                int codePointThis = Character.codePointAt(format, formatIndex);
                int widthThis = Character.charCount(codePointThis);
                //if this character is dirty word then transform it to target character
                if (isWildcarded[formatIndex] == 1 && codePointThis == Character.codePointAt(format, formatIndex)) {
                    isReplaceWord[i] = 1;
                }
                formatIndex += widthThis;

                int widthOriginal = Character.charCount(Character.codePointAt(source, textIndex));
                if (isReplaceWord[i] == 1) {
                    // lastIsReplaceWord collapses a run of masked code points into one
                    // replacement; for example, with source "abcd" and a rule matching "bc", chars
                    // 1 and 2 are flagged and the output is "a", the replacement once, then "d".
                    if (lastIsReplaceWord == 0) {
                        replaced.append(Config.getReplacement());
                    }
                } else {
                    char[] currentWord = Arrays.copyOfRange(textOriginalArray, textIndex, textIndex + widthOriginal);
                    replaced.append(String.valueOf(currentWord));
                }
                textIndex += widthOriginal;
                lastIsReplaceWord = isReplaceWord[i];
            }
            String result = replaced.toString();
            // A result equal to the source means nothing visible changed, so it is reported as a
            // pass with code 200 instead of 206.
            if (!source.equals(result)) {
                return ResultBuilder.buildWithRegexList(206, result, matchedRegexList, "R_3");
            }
            else {
                return ResultBuilder.build(200, "pass", "-1", "R_4");
            }
        } catch (Exception e) {
            // Any exception is reported and turned into an error result rather than thrown to the
            // caller.
            ErrorReporter.report(e, "fast");
            Logger.error(logTag, "exception when run in replace words fast mode，exception:" + e.toString());
            return ResultBuilder.buildFromException(e, "R_5");
        }
    }
}
