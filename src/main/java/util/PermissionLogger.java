/*
 * Writes one debug line per permission step through a single private formatter, labelling a
 * permission or a list of them with the step's name. The single and list methods differ only in
 * their label and argument type.
 */
package util;

import android.content.Context;

import java.util.List;

import app.util2.Logger;

/**
 * Debug log of each step of a permission request.
 */
public final class PermissionLogger {
    private PermissionLogger() {
    }

    private static void log(String step, Object what) {
        // Each line reads "permission <step>: <value>", for example "permission granted:
        // android.permission.CAMERA"; a list prints in its toString form, such as [a, b].
        Logger.debug("permission " + step + ": " + what);
    }

    public static void logCheck(Context context, String permission) {
        log("check", permission);
    }

    public static void logGranted(Context context, String permission) {
        log("granted", permission);
    }

    public static void logDenied(Context context, String permission) {
        log("denied", permission);
    }

    public static void logRationale(Context context, String permission) {
        log("rationale", permission);
    }

    public static void logRefused(Context context, String permission) {
        log("refused", permission);
    }

    public static void logRequestStart(Context context, List<String> permissions) {
        log("request", permissions);
    }

    public static void logUngranted(Context context, List<String> permissions) {
        log("ungranted", permissions);
    }

    public static void logDeniedList(Context context, List<String> permissions) {
        log("denied list", permissions);
    }

    public static void logGrantedList(Context context, List<String> permissions) {
        log("granted list", permissions);
    }

    public static void logRefusedList(Context context, List<String> permissions) {
        log("refused list", permissions);
    }
}
