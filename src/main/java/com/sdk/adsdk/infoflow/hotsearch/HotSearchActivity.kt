/*
 * Hosts one HotSearchFragment in an activity with a transparent status bar. onCreate lets
 * subclasses adjust the window through configureWindow before the layout is set. It then adds the
 * fragment, or reuses and shows one that already exists under the same tag. Back-key presses go to
 * the fragment first and reach the activity only when the fragment does not consume them.
 */
package com.sdk.adsdk.infoflow.hotsearch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.sdk.adsdk.R
import com.sdk.adsdk.view.BaseActivity
import app.ui.applyStatusBarPadding
import app.ui.makeStatusBarTransparent
import app.ui.setDarkStatusIcon
import click.ClickListenerWrapper

open class HotSearchActivity : BaseActivity() {
    private var fragment: HotSearchFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // configureWindow runs before setContentView, so a subclass's window flags are in place
        // before any content is set.
        configureWindow()
        setContentView(R.layout.b)
        makeStatusBarTransparent(window)
        setDarkStatusIcon(window, true)
        applyStatusBarPadding(window, findViewById(R.id.F))
        val backView = findViewById<View>(R.id.j)
        backView.setOnClickListener(ClickListenerWrapper { view ->
            onBackClick(this, view)
        })
        try {
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            val tag = TAG
            // The lookup by tag keeps a fragment that survived recreation from being added a
            // second time.
            val find = fm.findFragmentByTag(tag)
            if (find == null) {
                fragment = HotSearchFragment.create()
                val fragment = fragment
                if (fragment != null) {
                    transaction.add(R.id.y, fragment, tag)
                }
            } else {
                fragment = find as? HotSearchFragment
                transaction.show(find)
            }
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            // Any exception in this block is swallowed.
            transaction.commitAllowingStateLoss()
        } catch (ignore: Exception) {

        }

    }

    open fun configureWindow() = Unit

    companion object {
        val TAG: String = HotSearchFragment::class.java.simpleName
        private fun onBackClick(activity: HotSearchActivity, view: View) {
            activity.finish()
        }

        fun start(context: Context?) {
            if (context != null) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK allows this to start from a context that is not an
                    // activity, such as the application context.
                    context.startActivity(Intent(context, HotSearchActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (ignore: Throwable) {
                }

            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = fragment
        return (fragment != null && fragment.onKeyBack(keyCode, event)) || super.onKeyDown(keyCode, event)
    }
}
