/*
 * Fills the upgrade dialog from the UpgradeInfo in the activity's intent and handles its close,
 * ignore and confirm actions. A type of 2 marks a forced update, which hides close and ignore and
 * makes cancelling do nothing. Confirm installs an already valid APK, opens the download dialog on
 * a non-Wi-Fi network when the update is Wi-Fi-only, and otherwise starts the download. Clicks
 * reach handleClick through the activity's onClick.
 */
package com.ralrazo.upgrade.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.prefs.AppRecordPrefs
import app.upgrade.UpgradeManager
import app.util2.NetworkUtil
import com.ralrazo.http.entity.UpgradeInfo
import com.evtelix.calendar.R
import analytics.Analytics
import click.ClickListenerWrapper
import upgradedialog.UpgradePresenter

class UpgradeDialogPresenter : UpgradePresenter {

    private var upgradeInfo: UpgradeInfo? = null
    private var isForceUpdate = false
    private var isDownloaded = false

    override fun bindDialog(activity: UpgradeDialogActivity) {
        activity.setContentView(R.layout.dialog_upgrade)
        val closeView = activity.findViewById<ImageView>(R.id.iv_close)
        // The click wrapper calls back into the activity, which forwards the click to handleClick.
        closeView.setOnClickListener(ClickListenerWrapper(activity))
        val newVersionView = activity.findViewById<TextView>(R.id.tv_new_version)
        val logView = activity.findViewById<TextView>(R.id.tv_version_log)
        val confirmView = activity.findViewById<TextView>(R.id.tv_upgrade_confirm)
        confirmView.setOnClickListener(ClickListenerWrapper(activity))
        val downloadFinishView = activity.findViewById<TextView>(R.id.tv_download_finish)
        val ignoreView = activity.findViewById<TextView>(R.id.tv_ignore_this_version)
        ignoreView.setOnClickListener(ClickListenerWrapper(activity))
        val isManual = activity.intent?.getBooleanExtra("key_extra_is_manual", false) ?: false
        // If the extra is missing or has another type, the views keep their layout defaults and
        // only the show event is logged.
        upgradeInfo = activity.intent?.getSerializableExtra("key_extra_upgrade_info") as? UpgradeInfo
        upgradeInfo?.let { info ->
            isForceUpdate = info.type == 2
            closeView.visibility = if (isForceUpdate) View.GONE else View.VISIBLE
            newVersionView.text = activity.getString(R.string.upgrade_versionName, info.versionName)
            // Turns literal backslash-n sequences in the log into real line breaks.
            logView.text = info.versionLog?.replace("\\n", "\n")
            // When the stored file matches the MD5, confirm installs it instead of downloading.
            isDownloaded = UpgradeManager.isApkValid(info.filename, info.md5)
            if (isDownloaded) {
                confirmView.text = activity.getString(R.string.upgrade_none_traffic)
                downloadFinishView.visibility = View.VISIBLE
            } else {
                confirmView.text = activity.getString(R.string.upgrade_immediately)
                downloadFinishView.visibility = View.GONE
            }
            // Ignoring is offered only for automatic, non-forced prompts.
            ignoreView.visibility = if (isForceUpdate || isManual) View.GONE else View.VISIBLE
            if (!isManual && !isForceUpdate) {
                // Only automatic, non-forced shows are recorded against the version code.
                AppRecordPrefs.recordUpgradeDialogShow(info.versionCode)
            }
        }
        Analytics.logEvent("upgrade_dialog_show")
    }

    override fun onCancel(activity: UpgradeDialogActivity) {
        // A forced update cannot be dismissed by back or close, and no cancel event is logged.
        if (isForceUpdate) return
        activity.finish()
        Analytics.logEventWithLabel("upgrade_dialog_click", "cancel")
    }

    override fun handleClick(activity: UpgradeDialogActivity, view: View) {
        when (view.id) {
            R.id.iv_close -> onCancel(activity)
            R.id.tv_ignore_this_version -> {
                // Stores the ignored version code before closing the dialog.
                upgradeInfo?.versionCode?.let { AppRecordPrefs.saveIgnoredVersion(it) }
                activity.finish()
                Analytics.logEventWithLabel("upgrade_dialog_click", "ignore")
            }
            R.id.tv_upgrade_confirm -> {
                upgradeInfo?.let { info ->
                    if (isDownloaded) {
                        UpgradeManager.installFile(info.filename)
                        activity.finish()
                    } else if (info.onlyWifi == 1 && !NetworkUtil.isWifiNetwork()) {
                        UpgradeDialogActivity.launch(2, true, info)
                    } else {
                        UpgradeManager.downloadUpgrade(true, info)
                        activity.finish()
                    }
                }
                // Logged for every confirm tap, including when upgradeInfo is null and nothing
                // happens.
                Analytics.logEventWithLabel("upgrade_dialog_click", "confirm")
            }
        }
    }
}
