package permissionmodel;

import android.graphics.drawable.Drawable;

/**
 * One row of the permission guide on the home screen.
 */
public class PermissionItem {
    public String title;
    public String desc;
    public Drawable icon;
}
