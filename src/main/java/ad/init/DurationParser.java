package ad.init;

/**
 * Told once the CSJ SDK's start has finished, whether it succeeded or failed (AdConfig's initCallback).
 */
public interface DurationParser {
    void onComplete();
}
