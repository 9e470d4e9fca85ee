package com.evtelix.huangli.utils;

import android.net.Uri;

import androidx.core.content.FileProvider;

import common.base.app.AppContext;
import common.base.app.AppVersionInfo;
import common.base.device.DeviceInfo;

import java.io.File;

public class CalendarFileProvider extends FileProvider {

    public static Uri getShareUri(File file) {
        if (file == null) {
            return null;
        }
        boolean integratedEnvironment =
                DeviceInfo.useContentUri;
        if (integratedEnvironment == false) {
            return Uri.fromFile(file);
        }

        return getProviderUri(file);
    }

    private static Uri getProviderUri(File file) {
        if (file == null) {
            return null;
        }
        // The authority is the application id plus ".calendarFileProvider", and it must match the
        // provider's declared authority, or getUriForFile throws.
        return getUriForFile(AppContext.getContext(), AppVersionInfo.getApplicationId() + ".calendarFileProvider", file);
    }
}
