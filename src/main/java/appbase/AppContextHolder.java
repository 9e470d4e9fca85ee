package appbase;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application base class. It keeps the one application context for code that has no
 * context of its own, and has the subclass register the app's info before anything else runs.
 */
public abstract class AppContextHolder extends Application {

    /** The application, set when the base context is attached. */
    public static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
        registerAppInfo();
    }

    /** Registers the app's package, version and name through {@link AppInfo#register}. */
    public abstract void registerAppInfo();

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context context() {
        return context;
    }

    public static Context appContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context ctx() {
        return context;
    }
}
