package callback;

/**
 * Result of a plain permission request: the granted and the denied permissions, either may be null.
 */
public interface PermissionResultCallback {
    void onResult(String[] granted, String[] denied);
}
