package com.sdk.adsdk.infoflow.widget.pulltorefresh;

/**
 * How far the content is pulled down, in pixels: now and at the previous move.
 */
public class PtrIndicator {
    public int currentPos;
    public int lastPos;

    void setCurrentPos(int pos) {
        lastPos = currentPos;
        currentPos = pos;
    }
}
