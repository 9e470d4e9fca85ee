package com.qq.e.ads.cfg;

/** Stand-in for the Tencent GDT ad SDK's download confirm policy (com.qq.e.ads.cfg.DownAPPConfirmPolicy), which no registry serves. */
public enum DownAPPConfirmPolicy {
    NOConfirm
}
