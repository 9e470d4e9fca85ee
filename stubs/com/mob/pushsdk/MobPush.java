package com.mob.pushsdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the MobTech push SDK (com.mob.pushsdk.MobPush), which no registry serves. It registers the receivers
 * the app hands it and delivers no messages by itself. Tags live in memory for the process; each tag request is
 * answered through the receivers' onTagsCallback on the main thread (operation 0 get, 1 add, 2 delete). The
 * registration id is made once per process on this device.
 */
public final class MobPush {
    private static final List<MobPushReceiver> RECEIVERS = new ArrayList<>();
    private static final Set<String> TAGS = new LinkedHashSet<>();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString().replace("-", "");
    private static volatile boolean showBadge;

    private MobPush() {
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        synchronized (RECEIVERS) {
            if (receiver != null && !RECEIVERS.contains(receiver)) {
                RECEIVERS.add(receiver);
            }
        }
    }

    public static void setShowBadge(boolean show) {
        showBadge = show;
    }

    public static void getRegistrationId(final MobPushCallback<String> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(REGISTRATION_ID));
        }
    }

    public static void getTags() {
        answerTags(0);
    }

    public static void addTags(String... tags) {
        synchronized (TAGS) {
            for (String tag : tags) {
                TAGS.add(tag);
            }
        }
        answerTags(1);
    }

    public static void deleteTags(String... tags) {
        synchronized (TAGS) {
            for (String tag : tags) {
                TAGS.remove(tag);
            }
        }
        answerTags(2);
    }

    /** The app's acknowledgement of a clicked notification; the stand-in has no server to tell. */
    public static void notificationClickAck(Intent intent) {
    }

    private static void answerTags(final int operation) {
        final String[] tags;
        synchronized (TAGS) {
            tags = TAGS.toArray(new String[0]);
        }
        final List<MobPushReceiver> receivers;
        synchronized (RECEIVERS) {
            receivers = new ArrayList<>(RECEIVERS);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MobPushReceiver receiver : receivers) {
                receiver.onTagsCallback(MobSDK.getContext(), tags, operation, 0);
            }
        });
    }
}
