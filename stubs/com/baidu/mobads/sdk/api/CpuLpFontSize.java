package com.baidu.mobads.sdk.api;

/** Stand-in for the Baidu content SDK's landing page font size (com.baidu.mobads.sdk.api.CpuLpFontSize), which no registry serves. */
public enum CpuLpFontSize {
    REGULAR
}
