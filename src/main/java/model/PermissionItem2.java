package model;

import dialogconfig.DialogInfo;

/**
 * One permission group of a request: a single permission name or a group of permissions, whether
 * it must be granted, and the texts of its warning and settings dialogs.
 */
public class PermissionItem2 {
    /** A single permission; used when {@link #permissions} is empty. */
    public String permissionName;
    public String[] permissions;
    /** A required item is asked again (warning, then settings) until granted or refused. */
    public boolean required;
    /** An optional item gets one warning dialog in the guided flow when this is set. */
    public boolean showWarning;
    public boolean warningShown;
    public DialogInfo warningInfo;
    public DialogInfo settingInfo;
    /** Passed along with the tracking events. */
    public String extra;
    public String source;

    /** The group if set, else the single name, else null. */
    public String[] getPermissions() {
        if (permissions != null && permissions.length > 0) {
            return permissions;
        }
        return permissionName != null ? new String[]{permissionName} : null;
    }
}
