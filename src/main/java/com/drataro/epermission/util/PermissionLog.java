/*
 * Forwards permission-screen messages to Logger's debug output, each prefixed with
 * "PermissionActivity " so they read together.
 */
package com.drataro.epermission.util;

import app.util2.Logger;

/**
 * Log of the permission screen.
 */
public final class PermissionLog {
    private PermissionLog() {
    }

    public static void debug(String message) {
        Logger.debug("PermissionActivity " + message);
    }

    public static void info(String message) {
        Logger.debug("PermissionActivity " + message);
    }
}
