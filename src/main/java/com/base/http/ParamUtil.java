/*
 * Builds the JSON string of parameters shared by every internal request, which ProxyCall sends as
 * commonParamJson on internal POSTs. Values are read from AppInfo and DeviceInfo on every call,
 * together with a fresh timestamp. Each call therefore yields a new string, and the string
 * reflects the device state at that moment.
 */
package com.base.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.device.DeviceInfo;

import app.util2.JsonParser;

import appbase.AppInfo;

public class ParamUtil {

    /**
     * 所有接口都必须带的公共参数
     *
     * @return 公共参数构成的json串
     */
    public static String getCommonParamJsonStr() {
        // A HashMap is used, so the order of keys in the JSON output is not fixed.
        Map<String, String> commonParamMap = new HashMap<>();
        commonParamMap.put("packageName", AppInfo.getPackageName());
        commonParamMap.put("appVerName", AppInfo.getVersionName());
        commonParamMap.put("appVerCode", String.valueOf(AppInfo.getVersionCode()));
        commonParamMap.put("appName", AppInfo.getAppName());
        commonParamMap.put("channel", AppInfo.getChannel());
        commonParamMap.put("originalChannel", DeviceInfo.getSerial());

        commonParamMap.put("osPlatform", "android");
        commonParamMap.put("osVerName", DeviceInfo.getRelease());
        commonParamMap.put("osVerCode", String.valueOf(DeviceInfo.getSdkInt()));
        commonParamMap.put("deviceId", DeviceInfo.getUuid());
        commonParamMap.put("oaid", DeviceInfo.getOaid());
        commonParamMap.put("imei", DeviceInfo.getImei());
        commonParamMap.put("mac", DeviceInfo.getMac());
        commonParamMap.put("imsi", DeviceInfo.getImsi());
        commonParamMap.put("androidId", DeviceInfo.getAndroidId());
        commonParamMap.put("brand", DeviceInfo.getBrand());
        commonParamMap.put("model", DeviceInfo.getModel());
        commonParamMap.put("resolution", DeviceInfo.getResolution());
        commonParamMap.put("netType", DeviceInfo.getNetworkType());
        commonParamMap.put("iccid", DeviceInfo.getIccid());

        /*
         * 传递时间戳，单位为秒
         */
        commonParamMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        /*
         * 以下时间单位为秒
         */
        commonParamMap.put(
                "thisVersionFirstStartTime",
                String.valueOf(AppInfo.getThisVersionFirstStartTime() / 1000));
        // AppInfo times are in milliseconds, and integer division truncates them to whole seconds;
        // for example, 1999 ms becomes 1.
        commonParamMap.put(
                "firstInstallTime", String.valueOf(AppInfo.getFirstInstallTime() / 1000));
        commonParamMap.put("lastUpdateTime", String.valueOf(AppInfo.getLastUpdateTime() / 1000));

        String ua = null;
        // Reading a system property can throw, for example under a security manager. The failure
        // is ignored, and ua stays null.
        try {
            ua = System.getProperty("http.agent");
        } catch (Throwable ignored) {
        }
        // A null or empty agent leaves the userAgent key out entirely instead of sending a blank
        // value.
        if (!TextUtils.isEmpty(ua)) {
            commonParamMap.put("userAgent", ua);
        }
        return JsonParser.toJson(commonParamMap);
    }
}
