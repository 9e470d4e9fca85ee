/*
 * Builds and resolves the app's own links. buildUrl puts the path in the host slot, and
 * buildIntent reads it back with getHost to choose an activity by class name, copying selected
 * query parameters into extras. tryHandle starts that intent and reports false when none was built
 * or the start threw; open does the same but drops the result.
 */
package deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * The app's own links, "com.evtelix.calendar://PATH/android?k=v", such as
 * com.evtelix.calendar://reminderdetail/android?key_reminder_id=3. Each path names a screen: the
 * tab paths open the home screen on that tab, the others their own screen, with the link's
 * parameters as the screen's extras.
 */
public class DeepLinkHandler {
    public static final String SCHEME = "com.evtelix.calendar";

    private static final String HOME = "com.ralrazo.home.view.HomeActivity";
    /**
     * The position in this array becomes the "indicator" extra, so order matters: "weather" opens
     * the home screen with indicator 2.
     */
    private static final String[] TABS = {"calendar", "huangli", "weather", "fortune", "infoflow"};

    public static String buildUrl(String path, Map<String, String> args) {
        // The path goes in the authority, and "android" is a fixed first segment that buildIntent
        // never checks; only the host decides the screen.
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(path).appendPath("android");
        if (args != null) {
            for (Map.Entry<String, String> e : args.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    public static String buildDeepLink(String path, Map<String, String> args) {
        return buildUrl(path, args);
    }

    public static boolean isAppLink(Uri uri) {
        // The scheme is matched ignoring case, and the host must be non-empty because it selects
        // the screen.
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    /** Opens the screen of an app link; any other link is declined with false. */
    public static boolean tryHandle(Context context, Uri uri) {
        // A null context yields no intent, so the result is false without touching the link.
        Intent intent = context == null ? null : buildIntent(context, uri);
        if (intent == null) {
            return false;
        }
        // Starting can throw, for instance when no activity matches the class name; that is
        // reported as false, not rethrown.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The home screen hands on the link it was opened with. */
    public static void open(Context context, Uri uri) {
        tryHandle(context, uri);
    }

    /** The intent of the screen that a link names, or null when it names none. */
    public static Intent buildIntent(Context context, Uri uri) {
        if (!isAppLink(uri)) {
            return null;
        }
        String path = uri.getHost();
        String screen;
        Intent intent = new Intent();
        // The host is non-null here because isAppLink rejected an empty one, so the string switch
        // cannot throw.
        switch (path) {
            case "main":
                screen = HOME;
                break;
            case "web":
                screen = "com.evtelix.huangli.activity.WebViewActivity";
                // A missing parameter puts a null extra rather than skipping it.
                intent.putExtra("webview_url", uri.getQueryParameter("url"));
                intent.putExtra("webview_title", uri.getQueryParameter("title"));
                break;
            case "historytoday":
                screen = "com.ralrazo.historytoday.view.HistoryTodayActivity";
                break;
            case "luckyday":
                screen = "com.ralrazo.telderix.activity.TeldeRixQueryActivity";
                break;
            case "dream":
                screen = "com.ralrazo.dream.activity.DreamHomeActivity";
                break;
            case "shichen":
                screen = "com.ralrazo.shichen.ShiChenActivity";
                break;
            case "city":
                screen = "com.ralrazo.city.activity.SelectProvinceActivity";
                break;
            case "dreamdetail":
                screen = "com.ralrazo.dream.activity.DreamDetailActivity";
                // A missing or non-numeric parameter becomes -1 through toInt, e.g. dreamId=abc
                // gives -1.
                intent.putExtra("dream_id", toInt(uri.getQueryParameter("dreamId")));
                intent.putExtra("back_to_dream_main", toInt(uri.getQueryParameter("backToDreamMain")));
                break;
            case "reminderdetail":
                screen = "com.ralrazo.reminder.activity.EditReminderActivity";
                intent.putExtra("key_reminder_id", toLong(uri.getQueryParameter("key_reminder_id")));
                break;
            default:
                // A host that is neither a named screen nor a tab makes the whole link unhandled.
                int tab = java.util.Arrays.asList(TABS).indexOf(path);
                if (tab < 0) {
                    return null;
                }
                screen = HOME;
                intent.putExtra("indicator", tab);
                // Only non-empty values are copied, and they stay strings; "date" is passed as
                // text, not parsed.
                for (String key : new String[]{"subTab", "date", "scrollTo"}) {
                    if (!TextUtils.isEmpty(uri.getQueryParameter(key))) {
                        intent.putExtra(key, uri.getQueryParameter(key));
                    }
                }
                break;
        }
        // The class is resolved in the context's own package, and NEW_TASK lets a non-activity
        // context start it.
        return intent.setClassName(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Integer.parseInt throws on null as well as on bad text, so both give -1.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return -1L;
        }
    }
}
