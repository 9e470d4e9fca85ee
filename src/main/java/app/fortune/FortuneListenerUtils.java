package app.fortune;

/**
 * No-op helpers. Calling them has no effect on the listener.
 */
public final class FortuneListenerUtils {

    public static void ignoreError(FortuneTabHelper.FortuneLoadListener l) {
    }

    public static void ignoreStart(FortuneTabHelper.FortuneLoadListener l) {
    }

    public static void ignoreSuccess(FortuneTabHelper.FortuneLoadListener l) {
    }
}
