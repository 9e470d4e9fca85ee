package model;

import dialogconfig.DialogConfig;

/**
 * Arguments of the privacy agreement: the first dialog's texts, the texts of the warning shown when
 * the user disagrees, and when the agreement is shown.
 */
public class DialogArgs {
    public DialogConfig privacyConfig;
    public DialogConfig privacyWarningConfig;
    public boolean cancelable;
    /** Show even when the agreement was accepted before. */
    public boolean forceShow;
    /** Show again after an app update while it has not been accepted. */
    public boolean showAfterUpdate;
}
