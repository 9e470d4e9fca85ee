package listener;

import model.PermissionItem2;

/**
 * Result of a permission request with dialogs: the granted and denied items, and whether every
 * required item was granted.
 */
public interface PermissionResultListener {
    void onResult(PermissionItem2[] granted, PermissionItem2[] denied, boolean allGranted);
}
