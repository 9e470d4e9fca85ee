package app.async;

/**
 * The work of a {@link BackgroundTask#create created} task; it signals its end through the action.
 */
public interface CompletableOnSubscribe {

    void subscribe(ThrowingAction emitter) throws Exception;
}
