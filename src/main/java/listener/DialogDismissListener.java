package listener;

/**
 * Hears what the user does with the privacy agreement dialog of the permission SDK.
 */
public interface DialogDismissListener {
    /** The user agreement link was tapped. */
    void onUserAgreement();

    /** The privacy policy link was tapped. */
    void onPrivacyPolicy();

    void onAgree();

    void onDisagree();

    /** The dialog is gone, or wasn't needed. */
    void onDismiss();

    /** The dialog could not be shown. */
    void onError();
}
