/*
 * Shows the compliance dialog for an app download, with its icon, name, version and developer, and
 * passes the user's choice to DownloadConfirmManager. start sends the apk info as a Parcelable
 * extra, and onCreate reads it back; if the extra is absent, the screen confirms and finishes at
 * once. The confirm and cancel buttons answer the manager's stored callback and close the screen.
 * Back presses are ignored, so a button must be used. onDestroy resets the manager, so a callback
 * still unanswered when the screen goes away is dropped without a reply.
 */
package com.sdk.adsdk.download.gdt

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.makeStatusBarTransparent
import app.util2.ImageLoader
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.GDTApkResponse
import strings.StringUtils

/**
 * @Description: GDT 应用版本和开发者信息合规弹窗界面
 */
class GDTDownloadConfirmActivity : AppCompatActivity() {
    private fun onConfirmClick(view: View) {
        DownloadConfirmManager.confirm()
        finish()
    }

    private fun onCancelClick(view: View) {
        DownloadConfirmManager.cancel()
        finish()
    }

    // 屏蔽返回键
    override fun onBackPressed() {
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.a)

        makeStatusBarTransparent(this.window)
        overridePendingTransition(R.anim.b, R.anim.a)

        val intent = this.intent
        val apkInfo = intent?.getParcelableExtra<GDTApkResponse.GDTApkInfo>(KEY_APK_INFO)
        if (apkInfo == null) {
            DownloadConfirmManager.confirm()
            finish()
            return
        }

        val iconView = findViewById<ImageView>(R.id.p)
        val adIconUrl = apkInfo.iconUrl
        ImageLoader.loadInto(this, adIconUrl, iconView)

        val titleText = findViewById<TextView>(R.id.W)
        titleText.text = apkInfo.appName


        val versionNameTV = findViewById<TextView>(R.id.Z)
        val versionName = apkInfo.versionName
        // The version and developer rows are hidden when their value is null or blank, instead of
        // showing a label with nothing after it.
        if (null != versionName && !StringUtils.isBlank(versionName)) {
            versionNameTV.text = "版本号：" + apkInfo.versionName
            versionNameTV.visibility = View.VISIBLE
        } else {
            versionNameTV.visibility = View.GONE
        }
        val developerTV = findViewById<TextView>(R.id.J)
        val developer = apkInfo.authorName
        if (null != developer && !StringUtils.isBlank(developer)) {
            developerTV.text = "开发者：" + apkInfo.authorName
            developerTV.visibility = View.VISIBLE
        } else {
            developerTV.visibility = View.GONE
        }

        findViewById<View>(R.id.M).setOnClickListener { v: View -> this.onConfirmClick(v) }
        findViewById<View>(R.id.L).setOnClickListener { v: View -> this.onCancelClick(v) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also runs after confirm or cancel, where reset only repeats the clearing they
        // already did.
        DownloadConfirmManager.reset()
    }

    companion object {
        const val KEY_APK_INFO: String = "key_apk_info"

        fun start(context: Context?, data: GDTApkResponse.GDTApkInfo?) {
            // Without a context or data no dialog can be shown, so the download is confirmed
            // directly.
            if (context == null || data == null) {
                DownloadConfirmManager.confirm()
                return
            }

            val intent = Intent(context, GDTDownloadConfirmActivity::class.java)
            intent.putExtra(KEY_APK_INFO, data)
            context.startActivity(intent)
        }
    }
}
