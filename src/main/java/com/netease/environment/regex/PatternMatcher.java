/*
 * Wraps a Matcher over one text: find moves to the next match, and start, end and group describe
 * it, throwing if there is none.
 */
package com.netease.environment.regex;

import java.util.regex.Matcher;

/**
 * The matches of one rule in a text.
 */
public class PatternMatcher {
    private final Matcher matcher;

    PatternMatcher(Matcher matcher) {
        this.matcher = matcher;
    }

    public boolean find() {
        return matcher.find();
    }

    public int start() {
        return matcher.start();
    }

    public int end() {
        return matcher.end();
    }

    public String group() {
        return matcher.group();
    }
}
