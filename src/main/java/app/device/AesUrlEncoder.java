/*
 * Encrypts a string with AES in ECB mode, using the raw bytes of the secret as the key. The result
 * is then Base64-encoded and URL-encoded for use as a request parameter. Any failure gives an
 * empty string instead of an exception.
 */
package app.device;

import android.util.Base64;

import app.util.TextUtilsKt;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUrlEncoder {
    public static String encryptParamWithoutKey(String input) {
        return encryptParam("", input);
    }

    public static String encryptParam(String secret, String input) {
        if (TextUtilsKt.anyBlank(secret, input)) {
            return "";
        }
        try {
            // When runAesCipher returns null, Base64.encode throws, and the catch turns that into
            // an empty string.
            byte[] encryptBytes = runAesCipher(Cipher.ENCRYPT_MODE, secret, input.getBytes());
            // NO_WRAP keeps the Base64 text on one line; URL encoding then escapes the '+', '/'
            // and '=' characters it may contain.
            return URLEncoder.encode(new String(Base64.encode(encryptBytes, Base64.NO_WRAP)), "utf-8");
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Returns null instead of throwing on any failure, for example a key whose byte length is not
     * one AES accepts (16, 24 or 32).
     */
    public static byte[] runAesCipher(int mode, String secret, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(secret.getBytes(), "AES"));
            return cipher.doFinal(input);
        } catch (Throwable th) {
            return null;
        }
    }
}
