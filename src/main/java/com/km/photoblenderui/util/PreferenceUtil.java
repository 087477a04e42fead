package com.km.photoblenderui.util;

import android.content.Context;
import android.graphics.Color;

/**
 * Keeps the freehand brush colour between pictures.
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "blendcollage";
    private static final String KEY_BRUSH_COLOR = "brush_color";

    /**
     * The saved brush colour, red until one is chosen.
     */
    public static int getColor(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_BRUSH_COLOR, Color.RED);
    }

    public static void saveColor(Context context, int color) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_BRUSH_COLOR, color).apply();
    }
}
