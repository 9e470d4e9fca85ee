/*
 * Wraps native byte encryption and decryption, which both take the application context, in string
 * helpers that convert text to and from UTF-8 bytes.
 */
package com.sdk.adsdk.http.security;

import android.content.Context;
import android.text.TextUtils;

import appbase.AppContextHolder;

public class SecJob {
	public final static int SALT_BASE64 = 1;
	public final static int NO_ENCRYPT = 2;
	private final static String CHARSET_NAME ="UTF-8";

	native static public byte[] encrypt(Context context, byte[] plainText);

	native static public byte[] decrypt(Context context, byte[] cipherText);

	/**
	 * Returns an empty string when there is no context, the input is empty, or anything is thrown,
	 * including errors raised by the native call.
	 */
	public static String encryptString(String plainText) {
		if(AppContextHolder.getContext() == null || TextUtils.isEmpty(plainText)){
			return "";
		}

		try{
			byte[] bytes = encrypt(AppContextHolder.getContext(), plainText.getBytes(CHARSET_NAME));
			return new String(bytes,CHARSET_NAME);
		}catch(Throwable e){
			return "";
		}
	}

	/**
	 * Uses the same empty-string fallbacks as encryptString.
	 */
	public static String decryptString(String cipherText) {
		if(AppContextHolder.getContext() == null || TextUtils.isEmpty(cipherText)){
			return "";
		}

		try{
			byte[] bytes = decrypt(AppContextHolder.getContext(),cipherText.getBytes(CHARSET_NAME));
			return new String(bytes,CHARSET_NAME);
		}catch(Throwable e){
			return "";
		}
	}
}
