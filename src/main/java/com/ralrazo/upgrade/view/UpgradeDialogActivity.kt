/*
 * Hosts an upgrade dialog whose content and clicks belong to a presenter chosen by the
 * "key_extra_dialog_type" extra. Back presses and view clicks are passed to that presenter. launch
 * checks the UpgradeInfo fields before starting the activity.
 */
package com.ralrazo.upgrade.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ralrazo.http.entity.UpgradeInfo
import appbase.AppContextHolder
import click.ClickCallback
import upgradedialog.DownloadDialogPresenter
import upgradedialog.UpgradePresenter

class UpgradeDialogActivity : Activity(), ClickCallback {

    private var presenter: UpgradePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPresenter()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent must be stored first, because the presenter reads its extras from
        // activity.intent.
        setIntent(intent)
        setupPresenter()
    }

    private fun setupPresenter() {
        // If the extra is missing, the type defaults to 1, the upgrade dialog; any type other than
        // 1 or 2 closes the activity.
        val type = intent?.getIntExtra("key_extra_dialog_type", 1)
        val newPresenter: UpgradePresenter = when (type) {
            1 -> UpgradeDialogPresenter()
            2 -> DownloadDialogPresenter()
            else -> {
                finish()
                return
            }
        }
        presenter = newPresenter
        newPresenter.bindDialog(this)
    }

    override fun onBackPressed() {
        presenter?.onCancel(this)
    }

    override fun onClick(v: View) {
        presenter?.handleClick(this, v)
    }

    companion object {
        fun launch(type: Int, isManual: Boolean, upgradeInfo: UpgradeInfo) {
            // Only types 1 and 2 pass; for example, 3 returns without starting anything.
            if (type < 1 || type >= 3) return
            // Any blank required field or a non-positive versionCode drops the request silently.
            if (upgradeInfo.versionName.isNullOrBlank() || upgradeInfo.versionCode <= 0) return
            if (upgradeInfo.versionLog.isNullOrBlank()) return
            if (upgradeInfo.filename.isNullOrBlank()) return
            if (upgradeInfo.md5.isNullOrBlank()) return
            if (upgradeInfo.downloadUrl.isNullOrBlank()) return
            val intent = Intent(AppContextHolder.get(), UpgradeDialogActivity::class.java)
                .putExtra("key_extra_dialog_type", type)
                .putExtra("key_extra_is_manual", isManual)
                .putExtra("key_extra_upgrade_info", upgradeInfo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContextHolder.get().startActivity(intent)
        }
    }
}
