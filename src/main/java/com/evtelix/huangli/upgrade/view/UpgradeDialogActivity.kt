/*
 * Shows an upgrade dialog inside a bare activity. startUpgradeDialog checks the upgrade data and
 * launches the activity from the application context. The activity then builds a prompt dialog
 * (type 1) or a forced dialog (type 2) from the intent extras. Back presses and view clicks are
 * passed on to the current dialog, and a new intent replaces that dialog.
 */
package com.evtelix.huangli.upgrade.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evtelix.huangli.http.entity.UpgradeInfo
import common.base.app.AppContext
import click.ClickCallback

class UpgradeDialogActivity : Activity(), ClickCallback {
    private var mDialog: UpgradeDialog? = null

    companion object {
        const val KEY_EXTRA_DIALOG_TYPE = "key_extra_dialog_type"
        const val KEY_EXTRA_IS_MANUAL = "key_extra_is_manual"
        const val KEY_EXTRA_UPGRADE_INFO = "key_extra_upgrade_info"

        /**
         * @param dialogType 1 for [PromptUpgradeDialog] or 2 for [ForceUpgradeDialog]
         */
        fun startUpgradeDialog(
            dialogType: Int, isManual: Boolean,
            upgradeInfo: UpgradeInfo
        ) {
            // A type other than 1 or 2 drops the request without any error.
            if (dialogType !in 1..2)
                return
            upgradeInfo.run {
                // Each listed field must be non-blank and versionCode must be positive; otherwise
                // nothing is launched.
                if (versionName.isNullOrBlank() || versionCode <= 0 || versionLog.isNullOrBlank()
                    || filename.isNullOrBlank() || md5.isNullOrBlank() || downloadUrl.isNullOrBlank()
                ) return
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context rather than an activity.
            val intent = Intent(AppContext.context(), UpgradeDialogActivity::class.java)
                .putExtra(KEY_EXTRA_DIALOG_TYPE, dialogType)
                .putExtra(KEY_EXTRA_IS_MANUAL, isManual)
                .putExtra(KEY_EXTRA_UPGRADE_INFO, upgradeInfo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.context().startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayDialogByType()
    }

    override fun onBackPressed() {
        // super is not called, so Back does only what the dialog's onBack decides.
        mDialog?.onBack(this)
    }

    override fun onClick(v: View) {
        mDialog?.onClick(this, v)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is stored first so displayDialogByType reads its extras and replaces the
        // current dialog.
        setIntent(intent)
        displayDialogByType()
    }

    private fun displayDialogByType() {
        // A missing type extra defaults to 1, the prompt dialog; any other value closes the
        // activity.
        when (intent?.getIntExtra(KEY_EXTRA_DIALOG_TYPE, 1)) {
            1 -> mDialog = PromptUpgradeDialog()
            2 -> mDialog = ForceUpgradeDialog()
            else -> {
                finish()
                return
            }
        }
        mDialog?.show(this)
    }
}
