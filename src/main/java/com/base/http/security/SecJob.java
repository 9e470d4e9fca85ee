/*
 * Exposes native encrypt and decrypt routines from a library loaded at class initialization, plus
 * string helpers that run them on UTF-8 bytes with the Context from AppContextHolder. The string
 * helpers never throw: empty input or any failure yields an empty string.
 */
package com.base.http.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import appbase.AppContextHolder;

import app.util2.NativeLibLoader;

public class SecJob {

    private static final String CHARSET_NAME = "UTF-8";

    public static final int SALT_BASE64 = 1;
    public static final int NO_ENCRYPT  = 2;

    static {
        // Runs once when the class initializes, so the native methods are bound before any call.
        NativeLibLoader.load("sec-calendar");
    }

    public static native byte[] encrypt(Context ctx, byte[] bytes);

    public static native byte[] decrypt(Context ctx, byte[] bytes);

    public static String encryptString(@NonNull String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        try {
            byte[] encrypt = encrypt(AppContextHolder.getContext(), plainText.getBytes(CHARSET_NAME));
            return new String(encrypt, CHARSET_NAME);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String decryptString(@NonNull String encryptText) {
        if (TextUtils.isEmpty(encryptText)) {
            return "";
        }
        try {
            byte[] encrypt = decrypt(AppContextHolder.getContext(), encryptText.getBytes(CHARSET_NAME));
            return new String(encrypt, CHARSET_NAME);
        } catch (Throwable e) {
            return "";
        }
    }
}
