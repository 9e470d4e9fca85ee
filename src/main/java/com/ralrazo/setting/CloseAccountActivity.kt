/*
 * Confirms and carries out closing the user's account. The user must first tap the tips text to
 * tick it, which flips mChecked and the text's selected state. The confirm button then opens a
 * confirmation dialog, or shows a toast while the text is unticked. Accepting the dialog shows a
 * loading view and passes LoginManager.closeAccount a FinishOnCloseAccount callback, which ends
 * this screen whatever the result. The tips text embeds a tappable link to the close-account
 * agreement page.
 */
package com.ralrazo.setting

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrazo.app.base.BaseActivity
import com.evtelix.huangli.view.SimpleTitleBar
import com.evtelix.calendar.R
import com.sdk.adsdk.view.LoadingView
import appbase.AppContextHolder
import dialog.DialogBuilder
import app.login.LoginManager
import app.util2.ToastUtils
import app.navigation.ActivityNavigator
import click.ClickListenerWrapper

class CloseAccountActivity : BaseActivity()  {

    private var mLoadingView: LoadingView? = null
    /**
     * Whether the user has ticked the tips text; closing is refused until this is true.
     */
    private var mChecked = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_account)
        initTitleBar(
            findViewById(R.id.activity_title_bar)
        )
        initViews()
    }

    fun initViews() {
        val titleBar = findViewById<SimpleTitleBar>(R.id.activity_title_bar)
        titleBar.setOnBackClickListener { v: View? -> finish() }

        mLoadingView = findViewById(R.id.view_loading)
        mLoadingView?.setBackgroundResource(R.color.loading_view_bg)
        val tips = findViewById<TextView>(R.id.tv_tips)
        // A transparent highlight hides the tap flash on the link; LinkMovementMethod is needed
        // for the ClickableSpan to receive taps.
        tips.highlightColor = Color.TRANSPARENT
        tips.movementMethod = LinkMovementMethod.getInstance()
        tips.text = getSpanTextAndLink()

        tips.setOnClickListener {
            // The selected state is set to the new value before the flag flips, so both stay in
            // step.
            tips.isSelected = !mChecked
            mChecked = !mChecked
        }
        val confirm = findViewById<View>(R.id.tv_confirm)
        confirm.setOnClickListener(ClickListenerWrapper { view: View? -> onClose() })
    }

    private fun onClose() {
        if (mChecked) {
            DialogBuilder(this)
                .title(AppContextHolder.context().getString(R.string.close_account_dialog_title))
                .message(AppContextHolder.context().getString(R.string.close_account_dialog_content))
                .positiveText(AppContextHolder.context().getString(R.string.close_account_dialog_btn))
                .onPositive { dialog: DialogBuilder? -> doCloseAccount(dialog) }
                .show()
        } else {
            ToastUtils.showToast(R.string.close_account_tips_toast)
        }
    }

    private fun doCloseAccount(dialog: DialogBuilder?) {
        // The loading view is shown and not hidden here; the callback ends the activity instead.
        mLoadingView?.showMessage(true, null)
        LoginManager.closeAccount(FinishOnCloseAccount(this))
    }

    fun getSpanTextAndLink(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        try {
            var text = AppContextHolder.context().getString(R.string.close_account_tips)
            val privacy = AppContextHolder.context().getString(R.string.close_account_agreement_file)
            val mainColor = ContextCompat.getColor(AppContextHolder.context(), R.color.main_color)
            // Every #HOLDER# in the tips string is replaced by the agreement file name, then the
            // first occurrence of that name gets the link. Example: "Read #HOLDER# now" with the
            // name "Terms" gives "Read Terms now", with the link covering 5 to 10.
            val HOLDER = "#HOLDER#"
            if (text.indexOf(HOLDER) >= 0) {
                text = Regex(HOLDER).replace(text, privacy)
            }
            val privacyStart = text.indexOf(privacy)
            ssb.append(text)

            // If the name isn't found, the text is shown without a link.
            if (privacyStart >= 0) {
                ssb.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                         AboutUsActivity.openCloseAccountAgreement(this@CloseAccountActivity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = mainColor
                        ds.isUnderlineText = false
                    }
                }, privacyStart, privacyStart + privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (ignored: Exception) {
        }
        // An exception while building keeps whatever was appended so far, which may be empty text.
        return ssb
    }

    companion object{
        fun start(context: Context){
            ActivityNavigator.openActivity(context, CloseAccountActivity::class.java)
        }
    }
}
