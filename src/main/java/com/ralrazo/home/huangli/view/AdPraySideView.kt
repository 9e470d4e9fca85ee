/*
 * Side ad on the huangli page. It picks the AdPray whose key appears in the day's "yi" strings,
 * shows its image, and may play a Lottie lamp animation over the page. Callers must supply both
 * lists through setAdPrayList and setYiStrArray before showAd; without them getAdPray returns null
 * and the view hides. The animation runs only if lastShownTime, held in memory, falls on another
 * day and HuangLiPrefs allows it. All clicks go to onClick. Closing the animation hides only the
 * animation, while closing the side sets `closed`, which makes later showAd calls return at once
 * for this instance.
 */
package com.ralrazo.home.huangli.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util.sizeOrZero
import app.util2.DensityUtils
import app.util2.ImageLoader
import app.prefs.HuangLiPrefs
import app.navigation.CalendarUtils
import analytics.Analytics
import util.collection.ArrayUtils
import util.collection.CollectionUtils
import com.airbnb.lottie.LottieAnimationView
import com.ralrazo.http.entity.ad.AdPray
import com.evtelix.calendar.R
import strings.StringUtils
import click.ClickCallback
import click.ClickListenerWrapper

class AdPraySideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), ClickCallback {

    /**
     * The view is created in code and added before the inflated layout, so the layout's children
     * are drawn above it.
     */
    private val animView: LottieAnimationView = LottieAnimationView(context)
    private val animCloseButton: ImageView
    private val adImage: ImageView
    private var adPrayList: List<AdPray>? = null
    private var yiStrings: List<String>? = null
    private var currentPray: AdPray? = null
    private var closed = false
    private var lastShownTime : Long = 0L

    init {
        addView(
            animView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .apply {
                    addRule(ALIGN_PARENT_BOTTOM)
                    // The height is 10/9 of the screen width, for example a width of 1080 px gives
                    // 1200 px. When the width reads as 0 or less, the height falls back to 400dp.
                    height = if (DensityUtils.getScreenWidth() > 0) DensityUtils.getScreenWidth() * 10 / 9
                    else DensityUtils.dpToPx(400f)
                }
        )
        LayoutInflater.from(context).inflate(R.layout.view_huangli_side, this)
        animCloseButton = findViewById<ImageView>(R.id.iv_anim_close).apply {
            setOnClickListener(ClickListenerWrapper(this@AdPraySideView))
        }
        adImage = findViewById<ImageView>(R.id.iv_img).apply {
            setOnClickListener(ClickListenerWrapper(this@AdPraySideView))
        }
        findViewById<View>(R.id.iv_close).setOnClickListener(ClickListenerWrapper(this))

        animView.apply {
            setOnClickListener(ClickListenerWrapper(this@AdPraySideView))
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                }

                // When playback finishes, the animation and its close button hide themselves.
                override fun onAnimationEnd(animation: Animator) {
                    hideAnim()
                }
            })
        }
    }

    private fun getAdPray(): AdPray? {
        // Returns null when either list is null or empty.
        val yi = yiStrings.takeIf { !it.isNullOrEmpty() } ?: return null
        var result: AdPray? = null
        for (item in adPrayList.takeIf { !it.isNullOrEmpty() } ?: return null) {
            if (!item.isValid) {
                continue
            }
            val key = item.key
            if (key.isNullOrEmpty() || StringUtils.isBlank(key)) {
                continue
            }
            // The first item whose key is in yi is returned at once. An item with this fixed key
            // is only a fallback, and if several exist the last one seen wins. For example, with
            // keys [fallback, "A"], a yi list containing "A" gives the "A" item, and a yi list
            // without it gives the fallback.
            if ("\u9ed8\u8ba4" == key) {
                result = item
            } else if (yi.contains(key)) {
                return item
            }
        }
        return result
    }

    /**
     * 是否允许显示动画：距上次显示的时间及显示条件均满足
     */
    fun isAnimAllowed(): Boolean {
        // lastShownTime starts at 0, so the same-day test passes on the first check in each
        // instance; the prefs check carries state across instances.
        return !CalendarUtils.isSameDay(lastShownTime, System.currentTimeMillis())
                && HuangLiPrefs.shouldShowAdPrayAnim()
    }

    fun hideAnim() {
        // Exceptions from Lottie are swallowed so that the views below are still hidden.
        try {
            if (animView.isAnimating) {
                animView.cancelAnimation()
                animView.setProgress(0f)
            }
        } catch (e: Exception) {
        }
        animView.visibility = View.GONE
        animCloseButton.visibility = View.GONE
    }

    fun showAd() {
        if (closed) {
            return
        }
        if (!HuangLiPrefs.isShowAdPraySide()) {
            return
        }
        // With no matching ad, the whole view hides, not just the animation.
        val pray = getAdPray() ?: run {
            this.visibility = View.GONE
            return
        }
        currentPray = pray
        this.visibility = View.VISIBLE
        ImageLoader.loadPlaceholder(context, pray.imgUrl, adImage, R.color.main_bg)

        if (isAnimAllowed()) {
            try {
                // When animView.isAnimating is true the method returns here, leaving lastShownTime and the
                // prefs mark unchanged.
                if (animView.isAnimating) {
                    return
                }
                // Assets load from the app's "lamp" folder before each play.
                animView.setAnimation("lamp/data.json")
                animView.setImageAssetsFolder("lamp/images")
                animCloseButton.visibility = View.VISIBLE
                animView.visibility = View.VISIBLE
                animView.playAnimation()
                // The show time and the prefs mark are recorded only after playAnimation is
                // called. If an exception occurs earlier, both are skipped silently.
                lastShownTime = System.currentTimeMillis()
                HuangLiPrefs.markAdPrayAnimShown()
            } catch (e: Exception) {
            }
        } else {
            // When the animation is not allowed, any animation left from earlier is stopped and
            // hidden.
            hideAnim()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_anim_close -> {
                hideAnim()
                HuangLiPrefs.incrementAdPrayCloseTimes()
                Analytics.trackEventWithValue("tabhuangli_adpray_close", "anim")
            }

            R.id.iv_close -> {
                closed = true
                visibility = View.GONE
                hideAnim()
                HuangLiPrefs.incrementAdPrayCloseTimes()
                Analytics.trackEventWithValue("tabhuangli_adpray_close", "side")
            }

            else -> {
                // This branch covers taps on the image and on the animation. It does nothing until
                // showAd has chosen an ad.
                val ad = currentPray ?: return
                val context = context ?: return
                ad.onClick(context)
                if (v.id == R.id.iv_img) {
                    Analytics.trackEventWithValue("tabhuangli_adpray_click", "side")
                } else {
                    Analytics.trackEventWithValue("tabhuangli_adpray_click", "anim")
                }
            }
        }
    }

    fun setAdPrayList(list: List<AdPray>?) {
        // A null or empty list is ignored, so the previous list stays in use.
        val count = list.sizeOrZero()
        if (count <= 0) {
            return
        }
        adPrayList = if (list == null) null else CollectionUtils.toList(list)
    }

    fun setYiStrArray(strings: Array<String>?) {
        val size = strings?.size ?: 0
        // A null or empty array is ignored, so the previous yi strings stay in use.
        if (size <= 0) {
            return
        }
        yiStrings = if (strings == null) null else ArrayUtils.toList(strings)
    }
}
