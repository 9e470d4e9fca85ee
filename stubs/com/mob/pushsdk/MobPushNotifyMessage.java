package com.mob.pushsdk;

import java.util.HashMap;

/** Stand-in for the MobTech push SDK's notification message (com.mob.pushsdk.MobPushNotifyMessage), which no registry serves; the stand-in delivers none. */
public class MobPushNotifyMessage {
    private final HashMap<String, String> extrasMap = new HashMap<>();
    private int channel;

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    public int getChannel() {
        return channel;
    }
}
