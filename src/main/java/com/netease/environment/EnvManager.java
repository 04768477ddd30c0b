package com.netease.environment;

import android.content.Context;

import com.netease.environment.filter.WordReplacer;
import com.netease.environment.util.Logger;
import com.netease.environment.util.TextConverter;

/**
 * Entry of the text review: keeps the application context and reviews nicknames and texts
 * against the regex rules that ship with the app.
 */
public class EnvManager {
    private static Context sContext;
    private static String sGameId;
    private static String sAppKey;
    private static String sHost;

    public static void initSDK(Context context, String gameId, String appKey, String host) {
        sContext = context.getApplicationContext();
        sGameId = gameId;
        sAppKey = appKey;
        sHost = host;
    }

    public static void enableLog(boolean enable) {
        Logger.setEnabled(enable);
    }

    public static String reviewNicknameV2(String name) {
        return WordReplacer.replaceWordsFast(sContext, name, TextConverter.convert(name));
    }

    public static String reviewWordsV2(String text, String name, String userId) {
        return WordReplacer.replaceWordsFast(sContext, text, TextConverter.convert(text));
    }
}
