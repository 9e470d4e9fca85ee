package common.base.app;

import appbase.AppContextHolder;

/**
 * The name that the older screens give the application context holder; its accessors are
 * {@link AppContextHolder}'s.
 */
public abstract class AppContext extends AppContextHolder {
}
