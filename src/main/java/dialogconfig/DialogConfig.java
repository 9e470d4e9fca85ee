package dialogconfig;

import com.sdk.permissionsdk.ui.dialog.AbstractPmsDialog;

/**
 * Texts of a privacy dialog. In content, each placeholder is replaced by a link: the first by
 * privacyPolicyFile, the second by userAgreementFile.
 */
public class DialogConfig {
    public String title;
    public String content;
    public String placeholder;
    public String privacyPolicyFile;
    public String userAgreementFile;
    /** 0 keeps the default link colour. */
    public int linkColor;
    public boolean highlightLinks;
    public String positiveText;
    public String negativeText;
    /** 0 keeps the button's own colour. */
    public int positiveColor;
    /** Disagreeing ends the flow at once instead of showing the warning. */
    public boolean exitOnDisagree;
    /** A dialog to show instead of the default one. */
    public AbstractPmsDialog dialog;
}
