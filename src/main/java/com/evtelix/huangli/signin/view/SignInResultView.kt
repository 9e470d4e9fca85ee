/*
 * Inflates one page of the sign-in result and fills it from a SignInResult.Thing. The page shows a
 * total-times line with a highlighted number, guide text, a motto image and HTML motto text, up to
 * two clickable guide tiles, and an ad feed. bindThing resets each guide tile before filling it,
 * so it can be called again on the same view. loadAd is called separately when the owning pager
 * selects this page. It keeps retrying on later calls until one load succeeds, then does nothing.
 */
package com.evtelix.huangli.signin.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.navigation.LinkRouter
import app.util.getOrNull
import app.util.sizeOrZero
import app.util2.ImageLoader

import com.evtelix.calendar.R
import com.evtelix.huangli.ad.AdFeedView
import com.evtelix.huangli.http.entity.signin.SignInResult
import com.evtelix.huangli.utils.SpannableTextBuilder
import click.ClickCallback
import click.ClickListenerWrapper

class SignInResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val totalTimesView: TextView
    private val guideTextView: TextView
    private val mottoImageView: ImageView
    private val mottoTextView: TextView

    private val guidesContainer: View

    private val leftGuideContainer: View
    private val leftGuideImage: ImageView
    private val leftGuideText: TextView

    private val rightGuideContainer: View
    private val rightGuideImage: ImageView
    private val rightGuideText: TextView

    private val leftSpace: View
    private val rightSpace: View

    private val adFeedView: AdFeedView

    /**
     * Set only in onLoaded. A failed or still-pending load therefore lets a later loadAd call
     * request again.
     */
    private var adLoaded = false

    init {
        // Orientation is set in code so the children inflated into this layout stack vertically.
        orientation = VERTICAL

        LayoutInflater.from(context).inflate(R.layout.view_signin_result, this)

        totalTimesView = findViewById(R.id.tv_total_times)
        guideTextView = findViewById(R.id.tv_guide_text)
        mottoImageView = findViewById(R.id.iv_motto_img)
        mottoTextView = findViewById(R.id.tv_motto_text)

        guidesContainer = findViewById(R.id.ll_guides)
        leftGuideContainer = findViewById(R.id.fl_guide_left)
        leftGuideImage = findViewById(R.id.iv_guide_left_img)
        leftGuideText = findViewById(R.id.tv_guide_left_text)

        rightGuideContainer = findViewById(R.id.fl_guide_right)
        rightGuideImage = findViewById(R.id.iv_guide_right_img)
        rightGuideText = findViewById(R.id.tv_guide_right_text)

        leftSpace = findViewById(R.id.view_space_left)
        rightSpace = findViewById(R.id.view_space_right)

        adFeedView = findViewById(R.id.view_ad_feed)
    }

    fun bindThing(thing: SignInResult.Thing?) {
        if (thing == null) {
            return
        }
        // The value 家庭 is shown as 家庭和睦. Every other value is used unchanged.
        val thingStr = if ("家庭" == thing.thing) "家庭和睦" else thing.thing
        val builder = SpannableTextBuilder()
        builder.append("已累计求" + thingStr + " ")
        // The count is drawn at size 22 in #e04f4c. For example, totalTimes 5 gives the prefix, a
        // highlighted 5, then 天.
        builder.appendNumber(thing.totalTimes, 22, "#e04f4c")
        builder.append(" 天")
        totalTimesView.text = builder.build()

        guideTextView.text = thing.guideText

        ImageLoader.loadInto(context, thing.mottoImg, mottoImageView)
        // A null or blank motto clears the text instead of going through Html.fromHtml.
        mottoTextView.text = if (thing.mottoText.isNullOrBlank()) {
            ""
        } else {
            Html.fromHtml(thing.mottoText)
        }

        val guides = thing.guides
        // sizeOrZero turns a null list into 0, so both null and empty lists hide the whole guide
        // row.
        if (guides.sizeOrZero() <= 0) {
            guidesContainer.visibility = View.GONE
        } else {
            guidesContainer.visibility = View.VISIBLE
            var useSize = 0

            // Hidden, with no listener, until a guide is present. Otherwise a rebind with fewer
            // guides would keep the old tile and its click action.
            leftGuideContainer.visibility = View.GONE
            leftGuideContainer.setOnClickListener(null)
            val leftGuide = guides.getOrNull(0)
            leftGuide?.apply {
                // Counts the tiles shown, which later decides whether the spacers appear.
                useSize++
                leftGuideContainer.visibility = View.VISIBLE
                leftGuideContainer.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
                    override fun onClick(view: View?) {
                        // The tile opens the guide's url according to its urlType.
                        LinkRouter.openByType(context, leftGuide.urlType, leftGuide.url, null)
                    }
                }))
                ImageLoader.loadInto(context, imgUrl, leftGuideImage)
                leftGuideText.text = title
            }

            // Reset in the same way as the left tile, for the same reason.
            rightGuideContainer.visibility = View.GONE
            rightGuideContainer.setOnClickListener(null)
            val rightGuide = guides.getOrNull(1)
            rightGuide?.apply {
                useSize++
                rightGuideContainer.visibility = View.VISIBLE
                rightGuideContainer.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
                    override fun onClick(view: View?) {
                        LinkRouter.openByType(context, rightGuide.urlType, rightGuide.url, null)
                    }
                }))
                ImageLoader.loadInto(context, imgUrl, rightGuideImage)
                rightGuideText.text = title
            }

            // With exactly one guide both spacers are shown. With two guides both are hidden. For
            // example, guides of size 1 shows the left tile between two visible spacers.
            if (useSize == 1) {
                leftSpace.visibility = View.VISIBLE
                rightSpace.visibility = View.VISIBLE
            } else {
                leftSpace.visibility = View.GONE
                rightSpace.visibility = View.GONE
            }
        }
    }

    fun loadAd() {
        if (adLoaded) {
            return
        }
        // Requests the ad with a fixed config. A successful load marks this page as done and makes
        // the feed view visible.
        adFeedView.loadAd(AdFeedView.AdFeedConfig(1312, "945630608", "3071648393182517", ""), null, object : AdFeedView.FeedAdCallback {
            override fun onLoaded() {
                adLoaded = true
                adFeedView.visibility = View.VISIBLE
            }

            override fun onFailed() {

            }

            // Closing hides the feed. adLoaded stays true, so a closed ad is not requested again
            // for this page.
            override fun onClosed() {
                adFeedView.visibility = View.GONE
            }
        })
    }

}
