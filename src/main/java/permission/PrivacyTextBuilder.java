/*
 * Assembles the privacy-dialog text as a SpannableStringBuilder. The text comes from a string
 * resource formatted with the app label, or from config.content when a custom placeholder is also
 * given. The first two placeholders are replaced in order by the privacy and agreement titles.
 * Each title then gets a ClickableLinkSpan, with id 0 for privacy and 1 for the agreement, in the
 * link color. Any exception is swallowed, and whatever was built so far is returned.
 */
package permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callback.DefaultSpanClickCallback;
import dialogconfig.DialogConfig;
import listener.DialogClickListener;
import app.permission.ClickableLinkSpan;

/**
 * 隐私文案构建器
 */
public class PrivacyTextBuilder {

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        // Returns null for a null context, an empty package name, or any failure while looking up
        // the label.
        if (context == null) return null;
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) return null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence cs = pm.getApplicationLabel(info);
            return String.valueOf(cs);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 构建带可点击链接的隐私文案
     */
    public static SpannableStringBuilder buildPrivacyText(Context context, int textResId, DialogConfig config, DialogClickListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A null context yields an empty builder, never null.
        if (context == null) return ssb;

        // spanCb is null when the listener does not implement DefaultSpanClickCallback, and it is
        // handed to the spans as it is.
        DefaultSpanClickCallback spanCb = (listener instanceof DefaultSpanClickCallback) ? (DefaultSpanClickCallback) listener : null;
        try {
            String appName = getAppName(context);
            // The app label is supplied as the first three format arguments, and String.format
            // ignores any the resource does not use.
            String resFormat = context.getString(textResId, appName, appName, appName);
            String privacy = "《隐私政策》";
            String protocol = "《用户协议》";
            String placeholder = "#HOLDER#";
            int linkColor = Color.parseColor("#3097FD");

            if (config != null) {
                // Custom content replaces the resource text only when a placeholder is given too.
                // Otherwise the resource text is searched for "#HOLDER#".
                if (!TextUtils.isEmpty(config.content) && !TextUtils.isEmpty(config.placeholder)) {
                    resFormat = config.content; placeholder = config.placeholder;
                }
                // A linkColor of 0 counts as unset, so color value 0 cannot be chosen.
                if (config.linkColor != 0) linkColor = config.linkColor;
                if (!TextUtils.isEmpty(config.privacyPolicyFile)) privacy = config.privacyPolicyFile;
                if (!TextUtils.isEmpty(config.userAgreementFile)) protocol = config.userAgreementFile;
            }

            // The placeholder and the titles are matched and inserted literally. The first
            // placeholder becomes the privacy title and the second becomes the
            // agreement title. The span lands on the title's first occurrence, which may be
            // earlier text.
            if (resFormat.indexOf(placeholder) != -1) resFormat = resFormat.replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(privacy));
            // The index is taken before the second replacement. It is not shifted, because the
            // second placeholder lies after the first inserted title. For example,
            // "阅读#HOLDER#和#HOLDER#" becomes "阅读《隐私政策》和《用户协议》", with privacyIdx 2 and protocolIdx
            // 9.
            int privacyIdx = resFormat.indexOf(privacy);
            if (resFormat.indexOf(placeholder) != -1) resFormat = resFormat.replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(protocol));
            int protocolIdx = resFormat.indexOf(protocol);

            ssb.append(resFormat);
            if (privacyIdx != -1) {
                // Each span covers exactly one title's length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
                // text typed at either edge out of the span.
                ssb.setSpan(new ClickableLinkSpan(0, linkColor, spanCb),
                        privacyIdx, privacyIdx + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (protocolIdx != -1) {
                ssb.setSpan(new ClickableLinkSpan(1, linkColor, spanCb),
                        protocolIdx, protocolIdx + protocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ignored) {}

        // After an exception this is empty if the failure came before the append, and without some
        // or all spans if it came after.
        return ssb;
    }
}
