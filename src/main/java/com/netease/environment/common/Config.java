package com.netease.environment.common;

/**
 * Settings of the text review.
 */
public class Config {
    private static final boolean TEXT_CONVERSION_ENABLED = true;
    private static final String REPLACEMENT = "*";

    public static boolean isTextConversionEnabled() {
        return TEXT_CONVERSION_ENABLED;
    }

    /** The character each run of matched text is replaced with. */
    public static String getReplacement() {
        return REPLACEMENT;
    }
}
