package com.qq.e.comm.compliance;

/** Stand-in for the Tencent GDT ad SDK's download confirm answer (com.qq.e.comm.compliance.DownloadConfirmCallBack), which no registry serves. */
public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
