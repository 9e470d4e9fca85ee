/*
 * Routes links and download requests from app content to in-app screens, other apps or a
 * downloader. String checks decide whether a link counts as a deep link: it must not be http(s),
 * and it must either start with a payment prefix or start with an entry from a cached whitelist.
 * openByType maps a numeric jump type to one of three actions: opening the in-app web view,
 * handing a non-http link to the deep-link handler or the system, or downloading after network and
 * mobile-data checks. Failures are swallowed and reported only through boolean returns or by doing
 * nothing.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.cache.VersionedJsonCache;
import app.util.ActivityUtils;
import app.util2.NetworkUtil;
import app.util2.ToastUtils;
import app.prefs.CommonConfigPrefs;
import startup.config.SecurityCheckManager;
import ui.dialog.ConfirmDialog;

import com.evtelix.huangli.activity.WebViewActivity;

import download.Downloader;

import deeplink.DeepLinkHandler;

import java.util.List;

public class LinkRouter {

    /**
     * Compares the link against whitelist entries as prefixes. Only the link is lowercased before
     * comparing, not the entries. An empty or missing cached list rejects every link.
     */
    public static boolean isInDeepLinkWhitelist(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }

        List<String> deeplinkWhitelist = VersionedJsonCache.INSTANCE.getList(
                "cache_key_deeplink_whitelist", String.class);

        if (deeplinkWhitelist != null && deeplinkWhitelist.size() > 0) {
            link = link.toLowerCase();

            for (final String item : deeplinkWhitelist) {
                if (link.startsWith(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isNotHttpUrl(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        link = link.toLowerCase();

        return !link.startsWith("http://") && !link.startsWith("https://");
    }

    public static boolean isPayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = url.toLowerCase();
        return url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startapp?");
    }

    public static boolean isDeepLink(String url) {
        return isNotHttpUrl(url) && (isPayUrl(url) || isInDeepLinkWhitelist(url));
    }

    /**
     * Jump types: 1 opens the web view with name as its title, 2 opens a non-http link externally,
     * and 3 downloads content after network checks. Any other value does nothing. Exceptions from
     * each branch are ignored.
     */
    public static void openByType(Context context, int jumpType, String content, String name) {
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }

        switch (jumpType) {
            case 1:
                try {
                    openWebView(context, name, content);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    openExternalUrl(context, content);
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    openWithPermissionCheck(context, content);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Rejects http(s) links, so web URLs must go through openWebView instead. DeepLinkHandler gets
     * the first try. Otherwise a VIEW intent is started only if at least one activity resolves it,
     * which avoids ActivityNotFoundException. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start it.
     */
    public static boolean openExternalUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url) || !isNotHttpUrl(url)) {
            return false;
        }

        try {
            Uri link = Uri.parse(url);

            if (DeepLinkHandler.tryHandle(context, link)) {
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolves.size() > 0) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {}

        return false;
    }

    /**
     * Same flow as openExternalUrl, but it skips DeepLinkHandler and goes straight to the system
     * resolver.
     */
    public static boolean openSystemUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url) || !isNotHttpUrl(url)) {
            return false;
        }

        try {
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolves.size() > 0) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {}

        return false;
    }

    public static void openWebView(Context context, String title, String url) {
        // Nothing opens while SecurityCheckManager reports its security flag.
        if (context == null || TextUtils.isEmpty(url) || SecurityCheckManager.INSTANCE.hasSecurityFlag()) {
            return;
        }

        WebViewActivity.Launcher.launch(context, title, url);
    }

    /**
     * Starts the same download as the direct path in openWithPermissionCheck.
     */
    public static void openDirectUrl(String url, final ConfirmDialog dialog) {
        Downloader.download(url, null, true);
    }

    /**
     * Requires an Activity that ActivityUtils reports as alive, since a dialog may be shown. Other
     * contexts return silently. Without a network connection, only a toast appears.
     */
    public static void openWithPermissionCheck(Context context, final String url) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        if (!ActivityUtils.isActivityAlive((Activity) context)) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showNoNetworkToast();
            return;
        }

        // On mobile data, ask before downloading unless direct download is allowed
        if (!CommonConfigPrefs.INSTANCE.canTrafficDirectDownload() && NetworkUtil.isMobileNetwork()) {
            // On this path the download starts only from the dialog's confirm listener.
            new ConfirmDialog(context).setConfirmListener(dialog -> openDirectUrl(url, dialog)).showDialog();
        } else {
            Downloader.download(url, null, true);
        }
    }
}
