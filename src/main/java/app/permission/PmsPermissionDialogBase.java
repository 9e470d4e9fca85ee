/*
 * Abstract subclass of AbstractPmsDialog that declares no members of its own.
 */
package app.permission;

import com.sdk.permissionsdk.ui.dialog.AbstractPmsDialog;

public abstract class PmsPermissionDialogBase extends AbstractPmsDialog {
}
