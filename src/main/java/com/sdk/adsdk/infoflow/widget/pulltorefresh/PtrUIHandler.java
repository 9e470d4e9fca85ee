package com.sdk.adsdk.infoflow.widget.pulltorefresh;

/**
 * Follows the pull: the header shows the state that PtrFrameLayout reports.
 */
public interface PtrUIHandler {
    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * @param status one of PtrFrameLayout.PTR_STATUS_*
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
