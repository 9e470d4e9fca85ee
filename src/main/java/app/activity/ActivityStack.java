/*
 * Keeps a process-wide stack of activities that callers push and remove, used for class lookups
 * and bulk finishing. The stack is created on the first push, and every method returns quietly
 * while it is still null. Exceptions inside the methods that change it are swallowed.
 */
package app.activity;

import android.app.Activity;

import com.ralrazo.home.view.HomeActivity;

import java.util.Stack;

public class ActivityStack {
    /**
     * The only instance; getInstance returns this same object.
     */
    public static final ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    public Stack<Activity> activities;

    public boolean hasActivity(Class<? extends Activity> cls) {
        if (activities == null || activities.size() <= 0) {
            return false;
        }
        for (Activity activity : activities) {
            // Matches the exact runtime class, so an instance of a subclass of cls does not count.
            if (activity != null && activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    public void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (activities == null) {
                activities = new Stack<>();
            }
            activities.push(activity);
        } catch (Exception ignore) {
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            try {
                if (activities != null) {
                    // Stack.remove(Object) drops only the first matching entry, so an activity
                    // pushed twice is still held once afterwards.
                    activities.remove(activity);
                }
            } catch (Exception ignore) {
            }
        }
    }

    // 结束并移除栈中位于最上层 HomeActivity 之下的所有 Activity
    public void finishActivitiesAboveHome() {
        try {
            if (activities == null || activities.isEmpty()) {
                return;
            }
            int keepIndex = -1;
            // Searches from the top, so keepIndex is the newest HomeActivity. Example: [A, B,
            // Home, C] gives keepIndex 2; B and then A are finished and removed, leaving [Home,
            // C]. Entries above Home are left alone, and without any HomeActivity nothing changes.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).getClass().equals(HomeActivity.class)) {
                    keepIndex = i;
                    break;
                }
            }
            if (keepIndex != -1) {
                // Walking downward keeps the indices below i valid while each entry is removed.
                for (int i = keepIndex - 1; i >= 0; i--) {
                    if (!activities.get(i).isFinishing()) {
                        activities.get(i).finish();
                    }
                    activities.remove(i);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public void finishActivity(Activity activity) {
        try {
            if (activity != null) {
                // Finishing is skipped for an activity that is already finishing, but its entry is
                // removed either way.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                if (activities != null) {
                    activities.remove(activity);
                }
            }
        } catch (Exception ignore) {
        }
    }
}
