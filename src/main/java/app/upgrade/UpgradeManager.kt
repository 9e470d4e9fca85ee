/*
 * Asks a remote endpoint for a newer build, downloads the package into the download directory and
 * then opens the installer or an upgrade dialog. checkUpgrade wraps requestUpgradeInfo in an
 * RxJava Observable and filters the result through shouldUpgrade. Automatic hits go to
 * downloadUpgrade, whose success path reaches applyUpgradeInfo. Automatic results are parked in
 * pendingUpgrade and shown by showUpgradeDialog, which does nothing until setUpgradeEnabled(true)
 * has been called. Download file names are checked with resolveDownloadFile before a download is
 * queued.
 */
package app.upgrade

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import app.api.ApiProvider
import appbase.AppContextHolder
import appbase.AppInfo
import app.model.flags.BooleanBox
import app.prefs.AppRecordPrefs
import app.prefs.CommonConfigPrefs
import app.util2.AppUtils
import app.util2.FileUtils
import app.util2.Md5Utils
import app.util2.NetworkUtil
import app.util2.ToastUtils
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.ralrazo.http.entity.UpgradeInfo
import com.ralrazo.upgrade.view.UpgradeDialogActivity
import com.evtelix.calendar.R
import download.DownloadListenerAdapter
import download.DownloadTask
import download.Downloader
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File

object UpgradeManager {

    /**
     * Set while a check request is in flight. Both subscribe callbacks clear it, so a new check
     * can start only after the previous one succeeds or fails.
     */
    private var upgrading = false
    /**
     * Holds a verified automatic upgrade until showUpgradeDialog runs with upgradeEnabled true;
     * while upgrades are disabled it is kept, not dropped.
     */
    private var pendingUpgrade: UpgradeInfo? = null
    private var autoCheck = false
    private var upgradeEnabled = false

    fun setUpgradeEnabled(enable: Boolean) {
        upgradeEnabled = enable
    }

    @SuppressLint("CheckResult")
    fun checkUpgrade(isManual: Boolean) {
        if (upgrading) {
            if (isManual) {
                ToastUtils.show(R.string.upgrade_in_checking)
            }
            return
        }
        if (isManual) {
            ToastUtils.show(R.string.upgrade_in_checking)
        } else {
            if (!isCheckIntervalElapsed())
                return
        }
        upgrading = true
        // The callback-based request is wrapped in an Observable so that its result or error
        // reaches the subscriber below on the io scheduler.
        Observable.create<UpgradeInfo> { emitter ->
            requestUpgradeInfo(emitter)
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe({ upgradeInfo ->
                if (shouldUpgrade(
                        isManual,
                        upgradeInfo.type,
                        upgradeInfo.versionCode
                    )
                ) {
                    if (isManual) {
                        UpgradeDialogActivity.launch(1, true, upgradeInfo)
                    } else {
                        downloadUpgrade(false, upgradeInfo)
                    }
                } else {
                    if (isManual) {
                        ToastUtils.show(R.string.version_is_latest)
                    }
                }
                upgrading = false
            }) { throwable ->
                if (isManual) {
                    ToastUtils.show(R.string.upgrade_check_request_error)
                }
                upgrading = false
            }
    }

    /**
     * A missing, not-OK or data-less response becomes an error, as does a failure with no
     * throwable, so each callback ends in either one item plus completion or one error.
     */
    private fun requestUpgradeInfo(emitter: ObservableEmitter<UpgradeInfo>) {
        ApiProvider.getApi().fetchUpgradeInfo().enqueue(object : Callback<Response<UpgradeInfo>> {
            override fun onResponse(call: Call<Response<UpgradeInfo>>?, response: Response<UpgradeInfo>?) {
                val n = response?.takeIf { BaseHttp.responseOK(it) }?.data
                if (n == null) {
                    emitter.onError(Exception())
                } else {
                    emitter.onNext(n)
                    emitter.onComplete()
                }
            }

            override fun onFailure(call: Call<Response<UpgradeInfo>>?, t: Throwable?) {
                emitter.onError(t ?: Exception())
            }
        })
    }

    /**
     * The comparison is strict: with an interval of 86400000 ms, a check exactly that long after
     * the first home entry still returns false.
     */
    fun isCheckIntervalElapsed(): Boolean {
        return System.currentTimeMillis() - AppRecordPrefs.firstEntryHomeActivityTime > CommonConfigPrefs.ignoreAutoCheckIntervalMillis
    }

    /**
     * The upgrade flag is stored and posted on the default EventBus before visibility is decided,
     * so these side effects happen even when the result is false.
     */
    fun shouldUpgrade(isManual: Boolean, type: Int, versionCode: Int): Boolean {
        val hasUpgrade = versionCode > AppInfo.versionCode
        AppRecordPrefs.saveHasUpgrade(hasUpgrade)
        EventBus.getDefault().post(BooleanBox(hasUpgrade))
        // Type 1 always shows for manual checks, while automatic ones are blocked by an ignored
        // version or by reaching the total show cap; for example, 3 shows with a cap of 3 gives 3
        // >= 3 and false. Type 2 always shows, and any other type never does.
        val isShow = when (type) {
            1 -> {
                !(!isManual && (AppRecordPrefs.isUpgradeIgnoredVersion(versionCode)
                        || AppRecordPrefs.getTotalUpgradeDialogShowTimes(versionCode) >= CommonConfigPrefs.totalAutoCheckDialogShowTimes))
            }
            2 -> true
            else -> false
        }
        return hasUpgrade && isShow
    }

    /**
     * Any missing field, or a name that resolves outside the download directory, ends the call
     * without a toast. A package already present that passes isApkValid skips the download.
     */
    fun downloadUpgrade(isManual: Boolean, upgradeInfo: UpgradeInfo?) {
        if (upgradeInfo == null)
            return
        val filename = upgradeInfo.filename
        val md5 = upgradeInfo.md5
        if (filename.isNullOrBlank() || md5.isNullOrBlank()) {
            return
        }
        if (resolveDownloadFile(filename) == null) {
            return
        }
        if (isApkValid(filename, md5)) {
            applyUpgradeInfo(isManual, upgradeInfo)
            return
        }

        // The Wi-Fi-only setting applies only to automatic downloads.
        if (!isManual && upgradeInfo.onlyWifi == 1 && !NetworkUtil.isWifiNetwork()) {
            return
        }

        val url = upgradeInfo.downloadUrl
        if (url.isNullOrBlank())
            return

        // Downloads are tracked by URL, so a repeat request for the same package while one is
        // running does not queue a second task.
        if (Downloader.isDownloading(url)) {
            if (isManual) {
                ToastUtils.show(R.string.upgrade_in_downloading)
            }
            return
        }
        if (NetworkUtil.isNetworkAvailable()) {
            if (isManual) {
                ToastUtils.show(R.string.upgrade_download_start)
            }
            Downloader.enqueueTask(
                DownloadTask(
                    url,
                    filename,
                    FileUtils.getDownloadDirectory().absolutePath,
                    object : DownloadListenerAdapter() {
                        override fun onSuccess(downloadRequest: DownloadTask) {
                            applyUpgradeInfo(isManual, upgradeInfo)
                        }

                        override fun onFailure(downloadRequest: DownloadTask?, message: String?) {
                            if (isManual) {
                                ToastUtils.show(R.string.upgrade_download_request_err)
                            }
                        }
                    })
            )
        } else {
            if (isManual) {
                ToastUtils.show(R.string.upgrade_download_net_err)
            }
        }
    }

    fun applyUpgradeInfo(isManual: Boolean, upgradeInfo: UpgradeInfo) {
        if (isManual) {
            installFile(upgradeInfo.filename)
        } else {
            // need to show upgrade dialog
            autoCheck = false
            pendingUpgrade = upgradeInfo
            showUpgradeDialog();
        }
    }

    /**
     * The package is valid only when the file exists, its MD5 matches ignoring case, and the
     * archive declares this app's package name with a higher versionCode. Any exception counts as
     * invalid.
     */
    fun isApkValid(filename: String?, md5: String?): Boolean {
        if (filename.isNullOrBlank() || md5.isNullOrBlank()) {
            return false
        }
        return try {
            var isValid = false
            val file = resolveDownloadFile(filename)
            if (file != null && file.isFile && md5.equals(Md5Utils.fileMd5(file), true)) {
                val pm = AppContextHolder.get().packageManager
                val packageInfo = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_ACTIVITIES)
                // A null packageInfo already fails the name comparison, so the MAX_VALUE fallback
                // never decides the result.
                isValid = AppContextHolder.get().packageName == packageInfo?.packageName
                        && AppInfo.versionCode < (packageInfo?.versionCode ?: Int.MAX_VALUE)
            }
            isValid
        } catch (ignore: Exception) {
            false
        }
    }

    fun deleteFile(filename: String?) {
        try {
            // A blank name passes null on, and exceptions from resolving or deleting are
            // swallowed.
            val file = if (filename.isNullOrBlank()) null else resolveDownloadFile(filename)
            AppUtils.delete(file)
        } catch (ignore: Exception) {
        }
    }

    /** Opens the system installer on the downloaded package; a blank or outside name opens nothing. */
    fun installFile(filename: String?) {
        AppUtils.installApk(if (filename.isNullOrBlank()) null else resolveDownloadFile(filename))
    }

    /**
     * Canonical paths remove ".." segments and resolve links, and the prefix ending in a separator
     * accepts only a true child. With base /d/dl, "a.apk" gives /d/dl/a.apk, while "../dl2/x.apk"
     * resolves to /d/dl2/x.apk and returns null, as does a name that resolves to the base itself.
     */
    private fun resolveDownloadFile(filename: String): File? {
        return try {
            val base = File(FileUtils.getDownloadDirectory().absolutePath).canonicalFile
            val file = File(base, filename).canonicalFile
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            if (file.path.startsWith(prefix)) file else null
        } catch (ignore: Exception) {
            null
        }
    }

    /**
     * Runs only with a pending upgrade and upgradeEnabled. The dialog opens only past today's
     * no-show startup count and below both the daily and total caps; for example, 3 startups over
     * a threshold of 2, with 0 of 1 daily and 1 of 3 total shows, launches it. The pending info is
     * cleared either way, so a blocked dialog waits until applyUpgradeInfo sets it again.
     */
    fun showUpgradeDialog() {
        pendingUpgrade?.takeIf { upgradeEnabled }?.apply {
            val curShowTimes = AppRecordPrefs.todayStartupTimes
            val dailyNotShowTimes = CommonConfigPrefs.dailyAutoCheckDialogNotShowTimes
            val dailyShowTimes = AppRecordPrefs.getTodayUpgradeDialogShowTimes(versionCode)
            val maxDailyShowTimes = CommonConfigPrefs.dailyAutoCheckDialogShowTimes
            val totalShowTimes = AppRecordPrefs.getTotalUpgradeDialogShowTimes(versionCode)
            val maxTotalShowTimes = CommonConfigPrefs.totalAutoCheckDialogShowTimes

            if (curShowTimes > dailyNotShowTimes && dailyShowTimes < maxDailyShowTimes && totalShowTimes < maxTotalShowTimes) {
                UpgradeDialogActivity.launch(1, autoCheck, this)
            }
            pendingUpgrade = null
        }
    }
}
