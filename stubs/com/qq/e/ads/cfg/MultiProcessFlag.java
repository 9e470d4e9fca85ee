package com.qq.e.ads.cfg;

/** Stand-in for the Tencent GDT ad SDK's process flag (com.qq.e.ads.cfg.MultiProcessFlag), which no registry serves: keeps what it is given. */
public final class MultiProcessFlag {
    private static volatile boolean multiProcess;

    private MultiProcessFlag() {
    }

    public static void setMultiProcess(boolean value) {
        multiProcess = value;
    }
}
