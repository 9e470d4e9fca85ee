package com.mob.pushsdk;

/** Stand-in for the MobTech push SDK's pass-through message (com.mob.pushsdk.MobPushCustomMessage), which no registry serves; the stand-in delivers none. */
public class MobPushCustomMessage {
}
