package app.async;

/**
 * What a {@link BackgroundTask}'s work is handed: it signals completion ({@link #run()}) or an
 * error, once.
 */
public interface ThrowingAction {

    /** Signals that the work completed. */
    void run();

    void onError(Throwable e);

    default void onComplete() {
        run();
    }

    default void onSuccess() {
        run();
    }
}
