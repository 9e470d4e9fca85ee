package app.config

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import appbase.AppContextHolder

/**
 * Whether the app holds the permissions that the CSJ SDK may use (its custom controller asks).
 */
object PermissionChecker {
    private fun granted(permission: String): Boolean {
        val context = AppContextHolder.getContext() ?: return false
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationGranted(): Boolean = granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
        granted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun isPhoneStateGranted(): Boolean = granted(Manifest.permission.READ_PHONE_STATE)

    fun isWriteExternalGranted(): Boolean = granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
