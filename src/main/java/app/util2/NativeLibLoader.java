package app.util2;

import android.util.Log;

/**
 * Loads a native library by name. A library that the device lacks is logged, not thrown, so the
 * class that loads it still initializes and its native calls fail one by one instead.
 */
public final class NativeLibLoader {

    private NativeLibLoader() {
    }

    public static boolean load(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Log.w("NativeLibLoader", "cannot load " + name, e);
            return false;
        }
    }
}
