package com.netease.environment.util;

/**
 * Normalises a text one code point at a time (full-width ASCII to half-width, upper to lower
 * case), so the result has as many code points as the source.
 */
public class TextConverter {

    public static String convert(String text) {
        StringBuilder converted = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint >= 0xFF01 && codePoint <= 0xFF5E) {
                codePoint -= 0xFEE0;
            } else if (codePoint == 0x3000) {
                codePoint = ' ';
            }
            converted.appendCodePoint(Character.toLowerCase(codePoint));
        }
        return converted.toString();
    }
}
