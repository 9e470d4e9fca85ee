/*
 * Combines an app signature with the night-mode bits of the UI mode, so otherwise equal keys
 * differ between night-mode settings.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import b1.k_2;

import g0.f_2;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class UiModeSignature implements f_2 {
    public final int uiMode;
    public final f_2 signature;

    public UiModeSignature(final int uiMode, final f_2 signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @NonNull
    public static f_2 forContext(@NonNull final Context context) {
        final f_2 appSignature = AppVersionSignature.getSignature(context);
        // The mask keeps only the night bits, so a change in the UI mode type alone yields an
        // equal signature.
        final int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, appSignature);
    }

    @Override
    public void a(@NonNull MessageDigest messageDigest) {
        // The wrapped signature's bytes come first, then uiMode as 4 big-endian bytes (32 / 8).
        signature.a(messageDigest);
        messageDigest.update(ByteBuffer.allocate((Integer.SIZE / Byte.SIZE)).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof UiModeSignature) {
            final UiModeSignature other = (UiModeSignature) o;
            // Equal only when both the night bits and the wrapped signature match.
            equal = uiMode == other.uiMode && signature.equals(other.signature);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return k_2.q(signature, uiMode);
    }
}
