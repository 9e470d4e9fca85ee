/*
 * Reports whether the running device matches one of two brand-and-model pairs, using exact,
 * case-sensitive comparison against the Build fields.
 */
package app.navigation;

import android.os.Build;

public class DeviceUtils {

    public static boolean isKonkaD6() {
        return "KONKA".equals(Build.BRAND) && "KONKA D6+".equals(Build.MODEL);
    }


    public static boolean isKoobeeM6() {
        return "koobee".equals(Build.BRAND) && "koobee M6".equals(Build.MODEL);
    }
}
