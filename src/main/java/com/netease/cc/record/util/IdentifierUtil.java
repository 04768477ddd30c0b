/*
 * Resolves resources by name at runtime through Resources.getIdentifier in the app's own package,
 * covering layouts, view ids, strings and drawables. getIdentifier returns 0 when the name is not
 * found, which getView turns into null and getString turns into an empty string.
 */
package com.netease.cc.record.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class IdentifierUtil {
    public static int getLayoutId(Context context, String id) {
        return context.getResources().getIdentifier(id, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());    
    }

    public static View getView(Activity activity, String id) {
        int viewId = getViewId(activity, id);
        return viewId > 0 ? activity.findViewById(viewId) : null;
    }

    public static int getStringId(Context context, String id) {
        return context.getResources().getIdentifier(id, "string", context.getPackageName());
    }

    public static String getString(Context context, String id) {
        int stringId = getStringId(context, id);
        return stringId > 0 ? context.getResources().getString(stringId) : "";
    }

    public static int getDrawableId(Context context, String id) {
        return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
    }
}
