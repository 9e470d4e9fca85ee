package com.qq.e.comm.compliance;

import android.app.Activity;

/**
 * Stand-in for the Tencent GDT ad SDK's download confirm hook (com.qq.e.comm.compliance.DownloadConfirmListener),
 * which no registry serves. The stand-in's plain ads are no app ads, so it never asks.
 */
public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
