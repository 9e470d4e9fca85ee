/*
 * Caches device and system attributes in public static fields. Each getter fills its field on
 * first use from DeviceIdProvider or Build and logs the value when it does. Most getters treat
 * null as not yet loaded. getIp, getMacWithColon, getSerial, getResolution and getUuid store the
 * provider result as it comes, so a null result is fetched again on the next call. getNetworkType
 * is the only one that refreshes, once its value is more than a minute old. setOaid overrides the
 * cached OAID and also stores it through the provider.
 */
package app.device;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.util2.Logger;

public class DeviceInfo {
    /**
     * null means not yet queried; after getAndroidId runs it holds the provider value or an empty
     * string.
     */
    public static String androidId = null;

    /**
     * Each field caches one getter's result, with null marking it as not yet loaded.
     */
    public static String iccid = null;
    public static String imei = null;
    public static String imsi = null;
    public static String oaid = null;
    public static String ip = null;
    public static String mac = null;
    public static String macWithColon = null;
    public static String uuid = null;

    public static String serial = null;

    public static String brand = null;
    public static String model = null;
    public static String release = null;

    /**
     * 0 marks the SDK level as unread; Build.VERSION.SDK_INT is always at least 1, so this cache
     * fills on the first call.
     */
    public static int sdkInt = 0;

    public static String resolution = null;
    public static String networkType = null;
    /**
     * elapsedRealtime in milliseconds at the last network type query, checked against the 60000 ms
     * limit in getNetworkType.
     */
    public static Long networkTypeTime = 0L;

    private static final String TAG = "DeviceInfoLog";

    public static String getAndroidId() {
        if (androidId == null) {
            // The empty string is set before the provider call, so a null id still counts as
            // loaded and the provider is not asked again; getIccid, getImei, getImsi, getMac and
            // getOaid follow the same pattern.
            androidId = "";
            String id = DeviceIdProvider.androidId();
            if (id != null) {
                androidId = id;
            }
            Logger.log(TAG, "getAndroidID: " + androidId);
        }
        return androidId;
    }

    public static String getBrand() {
        if (brand == null) {
            brand = Build.BRAND;
            Logger.log(TAG, "getBrand: " + brand);
        }
        return brand;
    }

    public static String getIccid() {
        if (iccid == null) {
            iccid = "";
            String id = DeviceIdProvider.iccid();
            if (id != null) {
                iccid = id;
            }
            Logger.log(TAG, "getICCID: " + iccid);
        }
        return iccid;
    }

    public static String getImei() {
        if (imei == null) {
            imei = "";
            String id = DeviceIdProvider.imei();
            if (id != null) {
                imei = id;
            }
            Logger.log(TAG, "getIMEI: " + imei);
        }
        return imei;
    }

    public static String getImsi() {
        if (imsi == null) {
            imsi = "";
            String id = DeviceIdProvider.imsi();
            if (id != null) {
                imsi = id;
            }
            Logger.log(TAG, "getIMSI: " + imsi);
        }
        return imsi;
    }

    public static String getIp() {
        if (ip == null) {
            // The provider result is stored directly, so a null result leaves the cache unset and
            // the next call queries again.
            ip = DeviceIdProvider.ip();
            Logger.log(TAG, "getIP: " + ip);
        }
        return ip;
    }

    public static String getMac() {
        if (mac == null) {
            mac = "";
            String id = DeviceIdProvider.mac();
            if (id != null) {
                mac = id;
            }
            Logger.log(TAG, "getMAC: " + mac);
        }
        return mac;
    }

    public static String getMacWithColon() {
        if (macWithColon == null) {
            macWithColon = DeviceIdProvider.macWithColon();
            Logger.log(TAG, "getMACWithColon: " + macWithColon);
        }
        return macWithColon;
    }

    public static String getModel() {
        if (model == null) {
            model = Build.MODEL;
            Logger.log(TAG, "getModel: " + model);
        }
        return model;
    }


    public static String getNetworkType() {
        // Refreshes when nothing is cached or more than 60000 ms have passed: a value fetched at
        // 100000 is reused through 160000 and fetched again at 160001.
        if (networkType == null || SystemClock.elapsedRealtime() - networkTypeTime > 60000) {
            networkType = DeviceIdProvider.networkType();
            networkTypeTime = SystemClock.elapsedRealtime();
            Logger.log(TAG, "getNetworkType: " + networkType);
        }
        return networkType;
    }

    public static String getOaid() {
        if (oaid == null) {
            oaid = "";
            String id = DeviceIdProvider.oaid();
            if (id != null) {
                oaid = id;
            }
            Logger.log(TAG, "getOAID: " + oaid);
        }
        return oaid;
    }

    public static String getSerial() {
        if (serial == null) {
            // Unlike the other getters, this one logs nothing.
            serial = DeviceIdProvider.serial();
        }
        return serial;
    }

    public static int getSdkInt() {
        if (sdkInt == 0) {
            sdkInt = Build.VERSION.SDK_INT;
            Logger.log(TAG, "" + sdkInt);
        }
        return sdkInt;
    }

    public static String getRelease() {
        if (release == null) {
            release = Build.VERSION.RELEASE;
            Logger.log(TAG, "" + release);
        }
        return release;
    }

    public static String getResolution() {
        if (resolution == null) {
            resolution = DeviceIdProvider.resolution();
            Logger.log(TAG, "getResolution: " + resolution);
        }
        return resolution;
    }


    public static String getUuid() {
        if (uuid == null) {
            uuid = "";
            // The empty-string assignment above is overwritten at once. An empty provider result
            // is turned back into null, so getUuid returns null and asks the provider again on
            // later calls rather than caching an empty id.
            uuid = DeviceIdProvider.uuid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = null;
            }
            Logger.log(TAG, "getUUID: " + uuid);
        }
        return uuid;
    }

    public static void setOaid(String id) {
        // Null or empty ids are ignored, so a known OAID is never cleared; a valid id replaces the
        // cache even after getOaid has loaded one.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        oaid = id;
        DeviceIdProvider.storeOaid(oaid);
        Logger.log(TAG, "setOAID: " + id);
    }

}
