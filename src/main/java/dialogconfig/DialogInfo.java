package dialogconfig;

import android.graphics.drawable.Drawable;

import com.sdk.permissionsdk.ui.dialog.AbstractPmsDialog;

/**
 * Texts and icons of a permission warning or settings dialog.
 */
public class DialogInfo {
    public String title;
    public String message;
    public String description;
    public Drawable icon;
    public Drawable tintedIcon;
    public boolean enabled;
    public String positiveText;
    public String negativeText;
    /** 0 keeps the button's own colour. */
    public int positiveColor;
    /** A dialog to show instead of the default one. */
    public AbstractPmsDialog dialog;
}
