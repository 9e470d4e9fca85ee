/*
 * Collects app, SDK, OS and device fields into one string map and serializes it to JSON through
 * JsonParser. Every value is stored as a string, and the key order in the output follows the
 * HashMap, not the order of the put calls.
 */
package com.sdk.adsdk.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import appbase.AppInfo;

import app.device.DeviceInfo;

import app.util2.JsonParser;

import ad.init.AppIdentity;

public class ParamUtil {

	public static String getCommonParamJsonStr() {

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("packageName", AppInfo.getPackageName());
		mapParams.put("appVerName", AppInfo.getAppVerName());
		mapParams.put("appVerCode", String.valueOf(AppInfo.getAppVerCode()));
		mapParams.put("appName", AppInfo.getAppName());
		mapParams.put("channel", AppInfo.getChannel());
		// The originalChannel key is filled from DeviceInfo.getSerial, not from a channel getter.
		mapParams.put("originalChannel", DeviceInfo.getSerial());
		mapParams.put("sdkVerName",AppIdentity.getVersionName());
		mapParams.put("sdkVerCode", String.valueOf(AppIdentity.getVersionCode()));
		mapParams.put("osPlatform", "android");
		mapParams.put("osVerName", DeviceInfo.getRelease());
		mapParams.put("osVerCode", String.valueOf(DeviceInfo.getSdkInt()));
		mapParams.put("deviceId", DeviceInfo.getUuid());
		mapParams.put("oaid", DeviceInfo.getOaid());
		mapParams.put("imei", DeviceInfo.getImei());
		mapParams.put("mac", DeviceInfo.getMac());
		mapParams.put("imsi", DeviceInfo.getImsi());
		mapParams.put("androidId", DeviceInfo.getAndroidId());
		mapParams.put("brand", DeviceInfo.getBrand());
		mapParams.put("model", DeviceInfo.getModel());
		mapParams.put("resolution", DeviceInfo.getResolution());
		mapParams.put("netType", DeviceInfo.getNetworkType());
		mapParams.put("iccid", DeviceInfo.getIccid());
		// Millisecond times are divided by 1000 to whole seconds, truncating: 1234567 ms becomes
		// "1234".
		mapParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		mapParams.put("thisVersionFirstStartTime", String.valueOf(AppInfo.getThisVersionFirstStartTime() / 1000));
		mapParams.put("firstInstallTime", String.valueOf(AppInfo.getFirstInstallTime() / 1000));
		mapParams.put("lastUpdateTime", String.valueOf(AppInfo.getLastUpdateTime() / 1000));
		String userAgent = null;
		// Any Throwable from reading the http.agent property is swallowed, and an empty or missing
		// value leaves the userAgent key out entirely.
		try {
			userAgent = System.getProperty("http.agent");
		} catch (Throwable t) {
		}
		if (!TextUtils.isEmpty(userAgent)) {
			mapParams.put("userAgent", userAgent);
		}

		return JsonParser.toJson(mapParams);
	}
}
