package com.mob.pushsdk;

/** Stand-in for the MobTech push SDK's result callback (com.mob.pushsdk.MobPushCallback), which no registry serves. */
public interface MobPushCallback<T> {
    void onCallback(T data);
}
