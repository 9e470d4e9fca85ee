package com.mob.pushsdk;

import android.content.Context;

/** Stand-in for the MobTech push SDK's receiver (com.mob.pushsdk.MobPushReceiver), which no registry serves. */
public interface MobPushReceiver {
    void onCustomMessageReceive(Context context, MobPushCustomMessage message);

    void onNotifyMessageReceive(Context context, MobPushNotifyMessage message);

    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message);

    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
