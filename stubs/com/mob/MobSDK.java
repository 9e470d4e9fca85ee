package com.mob;

import android.content.Context;

/**
 * Stand-in for the MobTech SDK's entry point (com.mob.MobSDK), which no registry serves: keeps the policy answer
 * and the application context that the push stand-in answers with.
 */
public final class MobSDK {
    private static volatile Boolean policyGranted;
    private static volatile Context context;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    /** The context given to init (null before it). */
    public static Context getContext() {
        return context;
    }
}
