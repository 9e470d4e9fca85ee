/*
 * Fills the shared upgrade dialog layout for the mobile-data case, rewording its text and buttons,
 * and maps close, confirm and cancel clicks to starting the download or finishing the activity.
 * The upgrade info read from the launching intent in bindDialog is kept in a field for the later
 * confirm click, so bindDialog must run before handleClick.
 */
package upgradedialog

import android.view.View
import android.widget.TextView
import app.upgrade.UpgradeManager
import click.ClickListenerWrapper
import com.evtelix.calendar.R
import com.ralrazo.http.entity.UpgradeInfo
import com.ralrazo.upgrade.view.UpgradeDialogActivity

/**
 * Presenter for dialog type 2: the upgrade asks for Wi-Fi and the phone is on another network, so
 * the user confirms the download over mobile data or leaves.
 */
class DownloadDialogPresenter : UpgradePresenter {

    private var upgradeInfo: UpgradeInfo? = null

    override fun bindDialog(activity: UpgradeDialogActivity) {
        activity.setContentView(R.layout.dialog_upgrade)
        // A missing intent or extra, or one of another type, leaves upgradeInfo null; the version
        // line then shows an empty name.
        upgradeInfo = activity.intent?.getSerializableExtra("key_extra_upgrade_info") as? UpgradeInfo
        activity.findViewById<View>(R.id.iv_close).setOnClickListener(ClickListenerWrapper(activity))
        activity.findViewById<TextView>(R.id.tv_new_version).text =
            activity.getString(R.string.upgrade_versionName, upgradeInfo?.versionName ?: "")
        activity.findViewById<TextView>(R.id.tv_version_log).setText(R.string.upgrade_wifi_tip)
        // The shared layout's finished-download label has no role in this case and is hidden.
        activity.findViewById<View>(R.id.tv_download_finish).visibility = View.GONE
        val confirmView = activity.findViewById<TextView>(R.id.tv_upgrade_confirm)
        confirmView.setText(R.string.upgrade_continue_download)
        confirmView.setOnClickListener(ClickListenerWrapper(activity))
        val cancelView = activity.findViewById<TextView>(R.id.tv_ignore_this_version)
        cancelView.setText(R.string.upgrade_cancel)
        cancelView.setOnClickListener(ClickListenerWrapper(activity))
    }

    override fun onCancel(activity: UpgradeDialogActivity) {
        activity.finish()
    }

    override fun handleClick(activity: UpgradeDialogActivity, view: View) {
        when (view.id) {
            R.id.tv_upgrade_confirm -> {
                UpgradeManager.downloadUpgrade(true, upgradeInfo)
                activity.finish()
            }
            // Close and cancel both end in onCancel, which only finishes the activity; clicks on
            // other views are ignored.
            R.id.iv_close, R.id.tv_ignore_this_version -> onCancel(activity)
        }
    }
}
