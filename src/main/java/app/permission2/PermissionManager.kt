/*
 * Builds permission and privacy-dialog configurations, hands them to PermissionSdk, and copies the
 * outcome into WidgetUpdater flags before the caller's callback sees it. Each public request
 * method wraps the caller's callback in one that first runs a private handler, so the flags are
 * written before the caller is told. Phone and storage specs are rebuilt from resources on every
 * property read, and requestPermissions asks for storage only below Android 11. Each SDK call is
 * guarded. On an exception the method returns quietly, and for the request methods the caller's
 * callback is then not invoked.
 */
package app.permission2

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.navigation.ThemeUtils
import appbase.AppContextHolder
import com.evtelix.calendar.R
import listener.DialogDismissListener
import listener.PermissionResultListener as PermissionCallback
import callback.PermissionResultCallback
import dialogconfig.DialogConfig
import dialogconfig.DialogInfo
import model.DialogArgs
import model.PermissionItem2 as PermissionSpec
import permission2.PermissionSdk
import permission2.PermissionWhitelist
import widget.WidgetUpdater

object PermissionManager {

    /** Check if device is running below Android 11 (API 30) */
    val isBelowAndroid11: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.R

    /**
     * Request phone state and storage permissions.
     */
    fun requestPermissions(activity: FragmentActivity?, callback: PermissionCallback?) {
        // A null activity or callback returns before anything is requested, and the callback is
        // never called.
        if (activity == null || callback == null) return
        try {
            // Storage, when present, comes before phone, the same order PermissionGuide uses for
            // the rows it shows.
            val items = ArrayList<PermissionSpec?>()
            // Below API 30 the list holds two specs, storage then phone; on API 30 and later it
            // holds only the phone spec.
            if (isBelowAndroid11) {
                items.add(storagePermission)
            }
            items.add(phonePermission)

            // The wrapper runs handlePermissionResult, which updates the widget flags and then
            // forwards all three values unchanged to the caller.
            val resultCallback: PermissionCallback? =
                PermissionCallback({ granted: Array<PermissionSpec?>?, denied: Array<PermissionSpec?>?, policyAccepted: Boolean ->
                    handlePermissionResult(
                        callback,
                        granted,
                        denied,
                        policyAccepted
                    )
                })

            PermissionSdk.requestPermissions(activity, resultCallback, *items.toTypedArray())
        } catch (e: Exception) {
            // SDK call failed
        }
    }

    /**
     * Both flags start false, so a null or empty granted array, or one holding neither spec,
     * clears both widget flags.
     */
    private fun handlePermissionResult(
        callback: PermissionCallback,
        granted: Array<PermissionSpec?>?,
        denied: Array<PermissionSpec?>?,
        policyAccepted: Boolean
    ) {
        var phoneGranted = false
        var storageGranted = false

        if (granted != null) {
            for (item in granted) {
                if (item != null) {
                    // The phone spec is recognised by its single permissionName, as set in
                    // phonePermission.
                    if (Manifest.permission.READ_PHONE_STATE == item.permissionName) phoneGranted = true
                    // The storage spec carries a permission list rather than a name, so it is
                    // matched by whether that list contains WRITE_EXTERNAL_STORAGE. Example: a
                    // granted array holding only the phone spec gives phone true and storage
                    // false.
                    if (item.getPermissions()?.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) storageGranted = true
                }
            }
        }

        // The flags are written before the caller's callback runs, so code reacting to the result
        // sees the updated state.
        WidgetUpdater.setPhoneGranted(phoneGranted)
        WidgetUpdater.setStorageGranted(storageGranted)
        callback.onResult(granted, denied, policyAccepted)
    }

    /**
     * Show the privacy agreement dialog.
     */
    fun showPrivacyDialog(activity: FragmentActivity?, listener: DialogDismissListener?) {
        // Same null guard as requestPermissions; nothing is shown when either argument is null.
        if (activity == null || listener == null) return
        try {
            val args: DialogArgs = DialogArgs()

            // The main agreement dialog has a title, a description with both link files,
            // highlighted links in the main color, and confirm and cancel labels.
            val policyConfig: DialogConfig = DialogConfig()
            policyConfig.title = AppContextHolder.getContext().getString(R.string.privacy_dialog_title)
            policyConfig.content = AppContextHolder.getContext().getString(R.string.privacy_policy_desc)
            policyConfig.placeholder = "#HOLDER#"
            policyConfig.privacyPolicyFile = AppContextHolder.getContext().getString(R.string.privacy_policy_file)
            policyConfig.userAgreementFile = AppContextHolder.getContext().getString(R.string.user_agreement_file)
            policyConfig.linkColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)
            policyConfig.highlightLinks = true
            policyConfig.negativeText = AppContextHolder.getContext().getString(R.string.privacy_cancel)
            policyConfig.positiveText = AppContextHolder.getContext().getString(R.string.privacy_confirm)
            policyConfig.positiveColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)

            // Passed to the SDK as the warning config. It matches the first config except for its
            // content text, and it does not set highlightLinks.
            val exitConfig: DialogConfig = DialogConfig()
            exitConfig.title = AppContextHolder.getContext().getString(R.string.privacy_dialog_title)
            exitConfig.content = AppContextHolder.getContext().getString(R.string.privacy_policy_hint)
            exitConfig.placeholder = "#HOLDER#"
            exitConfig.privacyPolicyFile = AppContextHolder.getContext().getString(R.string.privacy_policy_file)
            exitConfig.userAgreementFile = AppContextHolder.getContext().getString(R.string.user_agreement_file)
            exitConfig.linkColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)
            exitConfig.negativeText = AppContextHolder.getContext().getString(R.string.privacy_cancel)
            exitConfig.positiveText = AppContextHolder.getContext().getString(R.string.privacy_confirm)
            exitConfig.positiveColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)

            args.cancelable = false
            args.privacyConfig = policyConfig
            args.privacyWarningConfig = exitConfig

            PermissionSdk.showPrivacyAgreement(activity, args, listener)
        } catch (e: Exception) {
            // SDK call failed
        }
    }

    /**
     * Request basic (location) permissions.
     */
    fun requestBasicPermissions(context: Context?, callback: PermissionResultCallback?) {
        // Returns without a request or a callback when either argument is null.
        if (context == null || callback == null) return
        try {
            // Wraps the callback so that handleBasicResult updates the location widget flag before
            // the caller is told.
            val resultCallback: PermissionResultCallback? =
                PermissionResultCallback({ granted: Array<String?>?, denied: Array<String?>? ->
                    handleBasicResult(
                        callback,
                        granted,
                        denied
                    )
                })

            // A clone is passed, so the SDK gets its own array and cannot change the shared
            // LOCATION group.
            val permissions: Array<String?> = PermissionWhitelist.Group.LOCATION.clone()
            PermissionSdk.checkPermissionsWithCallback(context, resultCallback, *permissions)
        } catch (e: Exception) {
            // SDK call failed
        }
    }

    private fun handleBasicResult(
        callback: PermissionResultCallback,
        granted: Array<String?>?,
        denied: Array<String?>?
    ) {
        // Location counts as granted only when at least one permission was granted and none was
        // denied. Example: one granted and one denied gives false, and a null or empty granted
        // array gives false.
        val hasGranted = granted != null && granted.size > 0
        val hasDenied = denied != null && denied.size > 0
        val result = hasGranted && !hasDenied
        WidgetUpdater.setLocationGranted(result)
        callback.onResult(granted, denied)
    }

    /**
     * Check if basic location permissions are granted.
     */
    fun hasBasicPermissions(): Boolean {
        try {
            val context: Context = AppContextHolder.getContext()
            val permissions: Array<String?> = PermissionWhitelist.Group.LOCATION.clone()
            // Any exception here, including one from obtaining the context, reports false instead
            // of propagating.
            return PermissionSdk.hasPermissions(context, *permissions)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Request phone, storage and location permissions.
     */
    fun requestPhoneAndStorage(context: Context?, callback: PermissionResultCallback?) {
        if (context == null || callback == null) return
        try {
            val resultCallback: PermissionResultCallback? =
                PermissionResultCallback({ granted: Array<String?>?, denied: Array<String?>? ->
                    handlePhoneStorageResult(
                        callback,
                        granted,
                        denied
                    )
                })

            // Concatenation keeps the order: READ_PHONE_STATE first, then the storage group, then
            // the location group. Unlike requestPermissions, this method includes storage on every
            // API level.
            val permissions: Array<String?> =
                (arrayOf<String?>(
                    Manifest.permission.READ_PHONE_STATE
                ) + PermissionWhitelist.Group.STORAGE) + PermissionWhitelist.Group.LOCATION

            PermissionSdk.checkPermissionsWithCallback(context, resultCallback, *permissions)
        } catch (e: Exception) {
            // SDK call failed
        }
    }

    private fun handlePhoneStorageResult(
        callback: PermissionResultCallback,
        granted: Array<String?>?,
        denied: Array<String?>?
    ) {
        // One combined verdict covers every requested permission, location included. Example:
        // phone and storage granted but one location permission denied sets both the phone and the
        // storage flag to false.
        val hasGranted = granted != null && granted.isNotEmpty()
        val hasDenied = denied != null && denied.isNotEmpty()
        val result = hasGranted && !hasDenied
        // The location flag is not touched here. MainHandler.onPermissionsResult runs after this
        // as the callback and sets location, along with per-permission phone and storage values
        // that overwrite these two.
        WidgetUpdater.setStorageGranted(result)
        WidgetUpdater.setPhoneGranted(result)
        callback.onResult(granted, denied)
    }

    /**
     * Builds a new phone spec on each read and returns null if any resource lookup throws.
     */
    private val phonePermission: PermissionSpec?
        get() {
            try {
                // requestInfo becomes the spec's warningInfo, carrying the icon, the description
                // and the confirm color.
                val requestInfo: DialogInfo = DialogInfo()
                requestInfo.icon = ThemeUtils.passThrough(
                    ContextCompat.getDrawable(
                        AppContextHolder.getContext(),
                        R.drawable.permission_ic_phone
                    )
                )
                requestInfo.message =
                    AppContextHolder.getContext().getString(R.string.permission_phone_desc)
                requestInfo.enabled = true
                requestInfo.positiveColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)

                // hintInfo becomes settingInfo: a title, a message that joins the tip prefix with
                // the operation text, and a denied label.
                val hintInfo: DialogInfo = DialogInfo()
                hintInfo.title = AppContextHolder.getContext().getString(R.string.permission_desc_phone)
                hintInfo.message = AppContextHolder.getContext()
                    .getString(R.string.permission_phone_tip_prefix) +
                        AppContextHolder.getContext().getString(R.string.permission_tips_phone_operation)
                hintInfo.enabled = true
                hintInfo.negativeText = AppContextHolder.getContext().getString(R.string.permission_denied)
                hintInfo.positiveColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)

                val permission: PermissionSpec = PermissionSpec()
                permission.permissionName = Manifest.permission.READ_PHONE_STATE
                permission.required = true
                permission.warningInfo = requestInfo
                permission.settingInfo = hintInfo
                return permission
            } catch (e: Exception) {
                return null
            }
        }

    /**
     * Build storage permission config.
     */
    private val storagePermission: PermissionSpec?
        get() {
            // Same layout as phonePermission, except that this spec carries the STORAGE group in
            // permissions and has no permissionName, which is how handlePermissionResult tells the
            // two specs apart.
            try {
                val requestInfo: DialogInfo = DialogInfo()
                requestInfo.icon = ThemeUtils.passThrough(
                    ContextCompat.getDrawable(
                        AppContextHolder.getContext(),
                        R.drawable.permission_ic_storage
                    )
                )
                requestInfo.message =
                    AppContextHolder.getContext().getString(R.string.permission_storage_desc)
                requestInfo.enabled = true
                requestInfo.positiveColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)

                val hintInfo: DialogInfo = DialogInfo()
                hintInfo.title = AppContextHolder.getContext().getString(R.string.permission_desc_storage)
                hintInfo.message =
                    (AppContextHolder.getContext().getString(R.string.permission_storage_tip_prefix)
                            + AppContextHolder.getContext().getString(R.string.permission_tips_storage_operation)
                            )
                hintInfo.enabled = true
                hintInfo.negativeText = AppContextHolder.getContext().getString(R.string.permission_denied)
                hintInfo.positiveColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color)

                val permission: PermissionSpec = PermissionSpec()
                permission.permissions = PermissionWhitelist.Group.STORAGE
                permission.required = true
                permission.warningInfo = requestInfo
                permission.settingInfo = hintInfo
                return permission
            } catch (e: Exception) {
                return null
            }
        }

    /**
     * Initialize the permission SDK.
     */
    fun initSdk(context: Application?) {
        // A null application is passed through unchanged, and any exception from init is swallowed
        // without being reported to the caller.
        try {
            PermissionSdk.init(context)
        } catch (e: Exception) {
            // SDK init failed
        }
    }
}
