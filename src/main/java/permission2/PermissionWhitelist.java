package permission2;

import android.Manifest;

/**
 * The permission groups the app asks for; on ROMs whose app-ops can't be trusted, these pass on
 * the system's checkPermission alone.
 */
public final class PermissionWhitelist {
    private PermissionWhitelist() {
    }

    public static final class Group {
        public static final String[] LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

        private Group() {
        }
    }

    public static boolean contains(String permission) {
        for (String[] group : new String[][]{Group.LOCATION, Group.STORAGE, Group.PHONE}) {
            for (String item : group) {
                if (item.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }
}
