/*
 * Forwards Android lifecycle events to UmengAnalytics page and session tracking. Inside
 * HomeActivity the pages are its fragments, sent with false as the second argument. Any other
 * activity is one page under its class name, sent with true. Every non-null activity also resumes
 * or pauses the session. The flush and stop methods only call preInit or init on the analytics
 * singletons.
 */
package app.analytics;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.ralrazo.home.view.HomeActivity;

import app.thread.ThreadUtils;

public class PageTracker {

    public static void stopTracking() {
        UmengAnalytics.INSTANCE.preInit();
    }

    /**
     * A null activity is not a HomeActivity, so this returns true; a fragment with no activity
     * therefore returns early in the fragment callbacks.
     */
    public static boolean isNotHomeActivity(final Activity activity) {
        return !(activity instanceof HomeActivity);
    }

    // Fragments are tracked as pages only inside HomeActivity; other activities are tracked as a whole.
    public static void onFragmentPaused(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (isNotHomeActivity(fragment.getActivity())) {
            return;
        }
        UmengAnalytics.INSTANCE.trackPageEnd(fragment.getClass().getName(), false);
    }

    public static void onFragmentResumed(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (isNotHomeActivity(fragment.getActivity())) {
            return;
        }
        UmengAnalytics.INSTANCE.trackPageStart(fragment.getClass().getName(), false);
    }

    public static void onResume(Activity activity) {
        if (activity == null) {
            return;
        }

        if (isNotHomeActivity(activity)) {
            UmengAnalytics.INSTANCE.trackPageStart(activity.getClass().getName(), true);
        }
        // This runs for HomeActivity too, so the session covers the screen whose pages are its
        // fragments.
        UmengAnalytics.INSTANCE.resumeSession(activity);
    }

    public static void onPause(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isNotHomeActivity(activity)) {
            UmengAnalytics.INSTANCE.trackPageEnd(activity.getClass().getName(), true);
        }
        UmengAnalytics.INSTANCE.pauseSession(activity);
    }

    /**
     * Runs flushNow on ThreadUtils instead of the calling thread.
     */
    public static void flushAsync() {
        ThreadUtils.execute(() -> {
            flushNow();
        });
    }

    public static void flushNow() {
        UmengAnalytics.INSTANCE.init();
        NoopAnalytics.INSTANCE.init();
    }
}
