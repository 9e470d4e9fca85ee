/*
 * Shows the outcome of a sign-in request as a pager of per-item pages, with a tab strip above it.
 * onCreate reads the item id from the intent and calls requestData. requestData checks the
 * network, shows the loading state and asks SignInPresenter for the result. The presenter answers
 * through onSignInResult or onSignInFailed, which clear the in-flight flag and switch to the
 * result or error state. ThingPagerAdapter builds one page per item, and each page loads its ad
 * only when that page is selected. Any non-null result posts SignInSuccessEvent, even one with no
 * items.
 */
package com.evtelix.huangli.signin.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.util.getOrNull
import app.util.sizeOrZero

import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import com.evtelix.calendar.R
import com.ralrazo.app.base.BaseActivity
import com.evtelix.huangli.event.SignInSuccessEvent
import com.evtelix.huangli.http.entity.signin.SignInResult
import com.evtelix.huangli.mvp.presenter.SignInPresenter
import com.evtelix.huangli.utils.LaunchUtils
import com.evtelix.huangli.view.PagerSlidingTabStrip
import com.evtelix.huangli.view.SimpleTitleBar

import org.greenrobot.eventbus.EventBus
import click.ClickCallback
import app.util2.NetworkUtil

class SignInResultActivity : BaseActivity(), SignInView {

    /**
     * Sent to the presenter. It is 0 when the intent lacks the extra, which launch leaves out for
     * ids of 0 or less.
     */
    private var thingId: Int = 0
    /**
     * Blocks a second concurrent request. It is set just before the presenter call and cleared in
     * both presenter callbacks.
     */
    private var requesting = false
    private var tabStrip: PagerSlidingTabStrip? = null
    private var pager: ViewPager? = null
    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null
    private var adapter: ThingPagerAdapter? = null
    private var presenter: SignInPresenter? = null
    /**
     * Item count of the last result. setContentVisible uses it to keep the tab strip hidden when
     * there is one page or none.
     */
    private var thingCount: Int = 0

    /**
     * The tab strip shows only together with the pager and only for two or more items. For
     * example, thingCount 1 keeps it GONE.
     */
    private fun setContentVisible(visible: Boolean) {
        pager?.visibility = if (visible) View.VISIBLE else View.GONE
        tabStrip?.visibility = if (visible && thingCount > 1) View.VISIBLE else View.GONE
    }

    private fun initViews() {
        findViewById<SimpleTitleBar>(R.id.activity_title_bar).setOnBackClickListener(View.OnClickListener {
            finish()
        })

        tabStrip = findViewById(R.id.psts_signin_tab)

        pager = findViewById(R.id.vp_signin_result)
        adapter = ThingPagerAdapter()
        pager?.adapter = adapter
        tabStrip?.setViewPager(pager)
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Loads the ad of the page that becomes selected. Once that page's ad has loaded, the
            // page ignores further calls.
            override fun onPageSelected(position: Int) {
                adapter?.loadAdAt(position)
            }
        })

        loadingView = findViewById(R.id.view_loading)
        errorView = findViewById(R.id.view_error)
    }

    private fun showResult() {
        loadingView?.setVisibility(false)
        errorView?.showErrorIf(false, 0, null)
        setContentVisible(true)
    }

    private fun showError(errorType: Int) {
        loadingView?.setVisibility(false)
        // The retry callback re-enters requestData, which checks the network again. If the device
        // is still offline, the error reappears straight away.
        errorView?.showErrorIf(true, errorType, object : ClickCallback {
            override fun onClick(view: View?) {
                showLoading()
                requestData()
            }
        })
        setContentVisible(false)
    }

    private fun showLoading() {
        loadingView?.setVisibility(true)
        errorView?.showErrorIf(false, 0, null)
        setContentVisible(false)
    }

    private fun requestData() {
        // Drops calls while a request is in flight, for example a retry tap made before the
        // presenter answers.
        if (requesting) {
            return
        }
        // Offline: the error shows without setting requesting, so a later retry can still run.
        if (!NetworkUtil.isNetworkAvailable()) {
            showError(1)
            return
        }
        showLoading()
        requesting = true
        presenter?.requestSignIn(thingId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)

        applyTransparentStatusBar()
        setClipPaddingView(findViewById(R.id.activity_title_bar))
        initViews()
        presenter = SignInPresenter(this)

        // A null intent and a missing extra both give 0.
        thingId = intent?.getIntExtra(KEY_THING_ID, 0) ?: 0

        requestData()

    }

    override fun onSignInResult(result: SignInResult?) {
        requesting = false
        if (result == null) {
            showError(2)
            return
        }
        val todayThing = result.todayThingId
        // An empty list is treated like null, so the search for today's item is skipped.
        val useThings: List<SignInResult.Thing>? = if (result.things.isNullOrEmpty()) null else result.things
        // Defaults to the first page. The loop does not stop early, so if several items match
        // todayThingId the last match wins.
        var selectedIndex = 0
        useThings?.forEachIndexed { index, thing ->
            if (thing?.thingId == todayThing) {
                selectedIndex = index
            }
        }
        thingCount = result.things.sizeOrZero()
        if (thingCount > 0) {
            showResult()
            // Pages are set before setCurrentItem so the pager has items to select.
            adapter?.setThings(result.things)
            pager?.setCurrentItem(selectedIndex, true)
            // Selecting index 0 on a freshly filled pager does not fire onPageSelected, so the
            // first page's ad is loaded here by hand.
            if (selectedIndex == 0) {
                adapter?.loadAdAt(selectedIndex)
            }
        } else {
            // A result with no items shows the error, but the event below is still posted.
            showError(2)
        }

        //触发签到成功
        EventBus.getDefault().post(SignInSuccessEvent())
    }

    override fun onSignInFailed() {
        requesting = false
        showError(2)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    /**
     * Keeps one prebuilt SignInResultView per item and hands these same instances to the pager,
     * instead of building views in instantiateItem.
     */
    private inner class ThingPagerAdapter : PagerAdapter() {
        private val views = ArrayList<SignInResultView>()
        private var things: List<SignInResult.Thing>? = null

        fun loadAdAt(position: Int) {
            val view = views.getOrNull(position)
            view?.loadAd()
        }

        fun setThings(data: List<SignInResult.Thing>?) {
            // Null or empty data is ignored, and the previous pages stay in place.
            if (data.isNullOrEmpty()) {
                return
            }
            things = data
            views.clear()
            notifyDataSetChanged()
            data.forEach {
                val view = SignInResultView(this@SignInResultActivity)
                view.bindThing(it)
                views.add(view)
            }
            // Because getItemPosition returns POSITION_NONE, each notify makes the pager rebuild
            // every page. This second call attaches the freshly built views.
            notifyDataSetChanged()
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return things.sizeOrZero()
        }

        /**
         * POSITION_NONE marks every existing page as gone, so notifyDataSetChanged destroys and
         * re-instantiates all pages.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * Removes the page from the container but keeps it in views, so instantiateItem can attach
         * it again.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (`object` as? SignInResultView)?.let {
                container.removeView(it)
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Uses the item's thing text. The title is empty when the position is out of range or
            // the text is null.
            return things.getOrNull(position)?.thing ?: ""
        }

        /**
         * A reused view is first detached from any earlier parent, because a view can have only
         * one parent. If the view is missing or adding it throws, an empty placeholder View is
         * returned so the pager still receives an object.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): View {
            return try {
                val view = views.getOrNull(position)
                view?.apply {
                    (view.parent as? ViewGroup)?.removeView(view)
                    container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            } catch (e: Throwable) {
                null
            } ?: View(container.context)
        }
    }

    companion object {

        private const val KEY_THING_ID = "key_signin_thingid"

        /**
         * A null context does nothing. A thingId of 0 or less is not put, so the activity falls
         * back to 0.
         */
        fun launch(context: Context?, thingId: Int) {
            if (context == null) {
                return
            }
            LaunchUtils.start(context, SignInResultActivity::class.java, hashMapOf<String, Any>().apply {
                if (thingId > 0) {
                    put(KEY_THING_ID, thingId)
                }
            })
        }
    }

}
