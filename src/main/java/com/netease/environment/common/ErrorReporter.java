package com.netease.environment.common;

import com.netease.environment.util.Logger;

/**
 * Reports an error of the text review (to the log).
 */
public class ErrorReporter {
    private final static String logTag = "ErrorReporter";

    public static void report(Exception e, String mode) {
        Logger.error(logTag, "error in " + mode + " mode: " + e);
    }
}
