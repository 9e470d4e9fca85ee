package upgradedialog

import android.view.View
import com.ralrazo.upgrade.view.UpgradeDialogActivity

/**
 * What UpgradeDialogActivity hands its dialog work to, one presenter per dialog type.
 */
interface UpgradePresenter {
    fun bindDialog(activity: UpgradeDialogActivity)

    fun onCancel(activity: UpgradeDialogActivity)

    fun handleClick(activity: UpgradeDialogActivity, view: View)
}
