/*
 * Runs a side-docked ad whose state is kept in four flags. loadAd asks AdManager to fill this
 * container, and the listener moves it between loading, presented and reset. tuck slides a
 * presented view partly off to the right and fades it. scheduleHide then posts hideTask, which
 * slides it back to translationX 0 after one second. When that animation ends, checkHide either
 * resets the view or, once it is fully back, cancels any pending restore.
 */
package com.evtelix.huangli.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import core.lib.ad.api.listener.AdListener
import core.lib.ad.api.request.AdRequest
import core.lib.ad.manager.AdManager
import com.evtelix.calendar.R
import app.util2.DensityUtils

class AdSideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Set only by onAdPresent and cleared by reset; tuck and scheduleHide do nothing while it is
     * false.
     */
    private var presented: Boolean = false

    /**
     * True only while the tuck animation runs, so repeated tuck calls during that animation start
     * no new one.
     */
    private var tucked: Boolean = false

    private var loading: Boolean = false

    /**
     * True while hideTask's animation runs; scheduleHide then drops pending restores instead of
     * posting another.
     */
    private var animating: Boolean = false

    /**
     * 恢复到初始状态
     */
    private fun reset() {
        loading = false
        presented = false
        visibility = View.GONE
    }

    /**
     * Despite its name this task brings the view back: it animates to translationX 0 and full
     * alpha over 500 ms.
     */
    private val hideTask = Runnable {
        animating = true
        animate().translationX(0f).alpha(1f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator?) {
                animating = false
            }

            override fun onAnimationEnd(animation: Animator?) {
                animating = false
                // Only a finished return to 0 goes on to checkHide; that call either resets an ad
                // that is no longer presented or clears leftover callbacks.
                if (translationX == 0f) {
                    checkHide()
                }
            }
        }).start()
    }

    /**
     * 收起
     */
    fun tuck() {
        if (!presented) {
            return
        }
        // The offset is the side margin plus two thirds of the width. For example, an 18 px margin
        // and a 90 px width give about 78 px, leaving roughly a third of the icon on screen.
        val len = if (resources != null) {
            resources.getDimensionPixelOffset(R.dimen.ad_side_icon_margin_right)
        } else {
            DensityUtils.dp(6f)
        } + width * 0.667f
        if (!tucked && translationX != len) {
            // Any pending restore is dropped first, so it cannot pull the view back while it is
            // tucking.
            cancelHide()
            tucked = true
            animate().translationX(len).alpha(0.6f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator?) {
                    tucked = false
                }

                override fun onAnimationEnd(animation: Animator?) {
                    tucked = false
                }
            }).start()
        }
    }

    /**
     * 加载广告
     */
    fun loadAd(id: Int) {
        // A load already in flight, or an ad already shown, blocks a second request.
        if (loading || presented) {
            return
        }
        loading = true
        // The container must be visible while the ad library fills it.
        visibility = View.VISIBLE
        val request = AdRequest.Builder()
        request.setAdId(id)
        request.setContainer(this)
        request.setListener(object : AdListener {
            override fun onAdPresent() {
                loading = false
                presented = true
                visibility = View.VISIBLE
            }

            override fun onAdFail(code: Int) {
                // A failure or a close clears both flags and hides the view, so the next loadAd
                // call can request again.
                reset()
            }

            override fun onAdClick() {
            }

            override fun onAdClose() {
                reset()
            }
        })
        AdManager.load(request.build())
    }

    fun cancelHide() {
        removeCallbacks(hideTask)
    }

    fun checkHide() {
        if (!presented) {
            reset()
        } else {
            scheduleHide()
        }
    }

    // 处于收起状态时1秒后恢复显示; 正在动画或已完全显示时取消
    fun scheduleHide() {
        if (!presented) {
            return
        }
        // Nothing is posted when the view is already back at 0 or is mid-animation; otherwise the
        // restore runs after 1000 ms.
        if (animating || translationX == 0f) {
            removeCallbacks(hideTask)
        } else {
            postDelayed(hideTask, 1000)
        }
    }

}
