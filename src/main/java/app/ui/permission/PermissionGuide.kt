/*
 * Shows an inline list of the permissions about to be requested inside the home activity, starts
 * the request through PermissionManager, and runs the caller's continuation once the result
 * arrives. The shown flag starts from stored prefs and makes every later call skip straight to the
 * continuation. On any failure, or when the context is not HomeActivity, the continuation runs at
 * once, so the original action still proceeds.
 */
package app.ui.permission

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.navigation.ThemeUtils
import app.permission2.PermissionManager
import app.prefs.AppRecordPrefs
import app.prefs.StartupConfigStore
import appbase.AppContextHolder
import com.ralrazo.home.view.HomeActivity
import com.evtelix.calendar.R
import device.check.DeviceBrandChecker
import listener.PermissionResultListener as PermissionCallback
import permissionmodel.PermissionItem
import model.PermissionItem2 as PermissionSpec

object PermissionGuide {
    /**
     * Volatile so that a write is visible to reads made on other threads.
     */
    @Volatile
    var shown: Boolean = AppRecordPrefs.hasRequestedPermission()
    fun showGuide(context: Context?, isBtn: Boolean = false, next: (() -> Unit)?) {
        // Skips the guide when it has already been shown, or when the call does not come from a
        // button and the device brand check returns true. Since && binds tighter than ||, shown
        // alone is enough to skip.
        if (shown || !isBtn && DeviceBrandChecker.isVivo()) {
            next?.invoke()
            return
        }

        if (context !is HomeActivity) {
            next?.invoke()
            return
        }

        try {
            val dialogContent: LinearLayout =
                context.findViewById<LinearLayout>(R.id.ll_permission_desc)
            dialogContent.removeAllViews()

            // Danh sách quyền cần cấp
            val permissionItemList = ArrayList<PermissionItem>()

            // The rows mirror PermissionManager.requestPermissions: storage first and only below
            // Android 11, then phone.
            if (PermissionManager.isBelowAndroid11) {
                val permissionItem = PermissionItem()
                permissionItem.title = AppContextHolder.getContext()
                    .getString(R.string.privacy_pms_storage_name)
                permissionItem.desc = AppContextHolder.getContext()
                    .getString(R.string.privacy_pms_storage_desc)
                permissionItem.icon = ThemeUtils.passThrough(ContextCompat.getDrawable(
                    AppContextHolder.getContext(),
                    R.drawable.permission_ic_storage
                ))
                permissionItemList.add(permissionItem)
            }

            val permissionItem = PermissionItem()
            permissionItem.title = AppContextHolder.getContext().getString(R.string.privacy_pms_phone_state_name)
            permissionItem.desc = AppContextHolder.getContext().getString(R.string.privacy_pms_phone_state_desc)
            permissionItem.icon = ThemeUtils.passThrough(ContextCompat.getDrawable(
                AppContextHolder.getContext(),
                R.drawable.permission_ic_phone
            ))
            permissionItemList.add(permissionItem)

            // Hiển thị từng quyền vào dialogContent
            var isFirst = false
            for (item in permissionItemList) {
                // Each row is inflated fresh with no parent and then added to the panel below.
                val itemView = LayoutInflater.from(context).inflate(R.layout.view_permission_item, null)
                        as LinearLayout
                val ivIcon: ImageView? = itemView.findViewById<ImageView?>(R.id.perms_iv_icon)
                val tvTitle: TextView? = itemView.findViewById<TextView?>(R.id.perms_tv_title)
                val tvDesc: TextView? = itemView.findViewById<TextView?>(R.id.perms_tv_desc)
                val viewDivider: View? = itemView.findViewById<View?>(R.id.perms_view_divider)

                if (!TextUtils.isEmpty(item.title)) tvTitle!!.text = item.title
                if (!TextUtils.isEmpty(item.desc)) tvDesc!!.text = item.desc
                if (item.icon != null) ivIcon!!.setImageDrawable(item.icon)

                // The flag turns true after the first row, so only that row's divider is hidden.
                if (!isFirst) {
                    viewDivider!!.visibility = View.GONE
                    isFirst = true
                }
                dialogContent.addView(itemView)
            }
            dialogContent.visibility = View.VISIBLE

            // Whatever the result, the callback hides the panel, records the request in both
            // stores and then runs the continuation.
            PermissionManager.requestPermissions(
                context,
                PermissionCallback { granted: Array<PermissionSpec?>?, denied: Array<PermissionSpec?>?, policyAccepted: Boolean ->
                    dialogContent.visibility = View.GONE
                    StartupConfigStore.markPermissionRequested()
                    AppRecordPrefs.setRequestPermission()
                    next?.invoke()
                })
            // Set as soon as the request starts, before its result, so clicks made while the
            // request is pending go straight to their own continuation.
            shown = true
        } catch (t: Throwable) {
            // Catches Throwable, not only Exception, so that errors also fall back to running the
            // continuation.
            next?.invoke()
        }
    }
}
