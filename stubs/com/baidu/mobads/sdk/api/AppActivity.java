package com.baidu.mobads.sdk.api;

import android.app.Activity;

/**
 * Stand-in for the Baidu ad SDK's landing page activity (com.baidu.mobads.sdk.api.AppActivity), which no registry
 * serves: the type the app tells apart, and the page settings it is given. The stand-in opens no landing pages.
 */
public class AppActivity extends Activity {
    private static volatile ActionBarColorTheme actionBarColorTheme;
    private static volatile boolean lpShowWhenLocked;

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
        actionBarColorTheme = theme;
    }

    public static void canLpShowWhenLocked(boolean show) {
        lpShowWhenLocked = show;
    }
}
