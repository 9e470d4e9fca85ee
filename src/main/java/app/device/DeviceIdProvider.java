package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import appbase.AppContextHolder;

/**
 * Reads the device's identifiers for DeviceInfo, which caches them. An identifier that the system
 * withholds (no permission, no SIM, no such interface) comes back null. The uuid and the oaid are
 * kept in UniqueIdStorage's file, so they outlive a reinstall where storage may be written.
 */
final class DeviceIdProvider {

    private static final String KEY_UUID = "uuid";
    private static final String KEY_OAID = "oaid";

    private DeviceIdProvider() {
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    static String androidId() {
        try {
            return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    static String iccid() {
        try {
            return telephony().getSimSerialNumber();
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    static String imei() {
        try {
            return telephony().getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    static String imsi() {
        try {
            return telephony().getSubscriberId();
        } catch (Throwable e) {
            return null;
        }
    }

    /** The first IPv4 address of an interface that is up and not the loopback. */
    static String ip() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    static String mac() {
        return hardwareAddress("");
    }

    static String macWithColon() {
        return hardwareAddress(":");
    }

    /** The wlan0 hardware address in upper-case hex, its bytes joined by the separator. */
    private static String hardwareAddress(String separator) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] bytes = wlan == null ? null : wlan.getHardwareAddress();
            if (bytes == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /** "wifi", the mobile network's subtype name (LTE, NR...), or "none" without a connection. */
    @SuppressWarnings("deprecation")
    static String networkType() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            return info.getSubtypeName();
        } catch (Throwable e) {
            return null;
        }
    }

    static String oaid() {
        return UniqueIdStorage.readProperty(KEY_OAID);
    }

    static void storeOaid(String oaid) {
        UniqueIdStorage.saveProperty(KEY_OAID, oaid);
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    static String serial() {
        try {
            return Build.getSerial();
        } catch (Throwable e) {
            return Build.SERIAL;
        }
    }

    /** Width*height of the screen in pixels, e.g. "1080*1920". */
    static String resolution() {
        try {
            DisplayMetrics dm = context().getResources().getDisplayMetrics();
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The stored uuid, or a new one that is stored when storage may be written. */
    static String uuid() {
        String uuid = UniqueIdStorage.readProperty(KEY_UUID);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            UniqueIdStorage.saveProperty(KEY_UUID, uuid);
        }
        return uuid;
    }
}
