/*
 * Serialises a review result as a JSON object of code, message, tag and either one regex id or a
 * list of them; the two public builders differ only in that key.
 */
package com.netease.environment.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the review results as JSON strings.
 */
public class ResultBuilder {

    public static String build(int code, String message, String regexId, String tag) {
        return result(code, message, "regexId", regexId, tag);
    }

    public static String buildWithRegexList(int code, String message, List<String> regexList, String tag) {
        return result(code, message, "regexList", regexList, tag);
    }

    private static String result(int code, String message, String regexKey, Object regex, String tag) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("code", code);
        result.put("message", message);
        result.put(regexKey, regex);
        result.put("tag", tag);
        return new JSONObject(result).toString();
    }

    public static String buildFromException(Exception e, String tag) {
        // An exception becomes code 500, its toString as message and "-1" as regex id.
        return build(500, e.toString(), "-1", tag);
    }
}
