/*
 * Holds four static strings that init copies from an AdConfig, plus fixed version values. The
 * getters read the fields in a crossed order: getAppId and getPrimaryKey both return channelId
 * (the config's getAppName), getChannelId returns primaryKey (getBdAppKey), getChannelSecret
 * returns secretKey (getBaiduAppId), and getSecretKey returns channelSecret (getAppChannel).
 */
package ad.init;

import android.app.Application;

import androidx.annotation.Nullable;

public class AppIdentity {
    public static String channelId;
    public static String channelSecret;
    public static String primaryKey;
    public static String secretKey;

    public static int getVersionCode() {
        return 2;
    }

    public static String getVersionName() {
        return "1.1";
    }

    @Nullable
    public static String getAppId() {
        return channelId;
    }

    @Nullable
    public static String getChannelId() {
        return primaryKey;
    }

    @Nullable
    public static String getChannelSecret() {
        return secretKey;
    }

    @Nullable
    public static String getPrimaryKey() {
        return channelId;
    }

    @Nullable
    public static String getSecretKey() {
        return channelSecret;
    }

    /**
     * Nothing is stored when either argument is null, so every getter keeps returning null until a
     * call with both set.
     */
    public static void init(Application application, AdConfig config) {
        if (application != null && config != null) {
            channelId = config.getAppName();
            channelSecret = config.getAppChannel();
            primaryKey = config.getBdAppKey();
            secretKey = config.getBaiduAppId();
        }
    }
}
