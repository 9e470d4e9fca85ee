/*
 * A full-width white entry row, inflated from a layout, that opens the hot search screen when
 * tapped. The lockScreen flag, set through the two-argument constructor, chooses the lock-screen
 * activity instead of the normal one.
 */
package com.sdk.adsdk.infoflow.hotsearch

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sdk.adsdk.R
import click.ClickListenerWrapper

class HotSearchEntryView : FrameLayout {
    var lockScreen = false
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.x, this)
        setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setBackgroundColor(Color.WHITE)
        setOnClickListener(ClickListenerWrapper { view -> onEntryClick(this@HotSearchEntryView, context, view) })
    }

    /**
     * lockScreen is assigned after the primary constructor has already set the click listener.
     * This works because the flag is read only at click time.
     */
    constructor(context: Context, lockScreen: Boolean) : this(context) {
        this.lockScreen = lockScreen
    }

    companion object {
        // Opens the lock-screen variant when the entry is shown on the lock screen
        private fun onEntryClick(view: HotSearchEntryView, context: Context, clickedView: View) {
            if (view.lockScreen) {
                LockHotSearchActivity.start(context)
            } else {
                HotSearchActivity.start(context)
            }
        }
    }
}
