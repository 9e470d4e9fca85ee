package com.baidu.mobads.sdk.api;

/** Stand-in for the Baidu ad SDK's landing page bar theme (com.baidu.mobads.sdk.api.ActionBarColorTheme), which no registry serves. */
public enum ActionBarColorTheme {
    ACTION_BAR_WHITE_THEME
}
