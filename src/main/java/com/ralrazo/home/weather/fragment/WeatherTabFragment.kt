/*
 * Runs the weather tab: it finds the user's city from UserCityStore or by location, asks
 * WeatherPresenter for data, and shows the result as a RecyclerView whose header is a
 * WeatherHeaderView, followed by hourly, daily, life-service, spacer and ad-feed rows. Control
 * goes from loadWeather to the presenter (cache first on the very first load, network after), then
 * to onDataLoaded or onLoaded, then to refreshUi, which picks the content or error state. The
 * isRequesting and isLocating flags keep at most one weather request and one location attempt in
 * flight. A scroll listener fades the title bar from transparent to white and switches the title
 * between light and dark styles as the header scrolls away.
 */
package com.ralrazo.home.weather.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ad.feed.AdFeedParams
import analytics.Analytics
import appbase.AppContextHolder
import city.model.CityInfo
import click.ClickListenerWrapper
import com.base.util.multitype.MultiTypeAdapter
import com.ralrazo.city.activity.SelectProvinceActivity
import com.ralrazo.home.base.binder.AdFeedImageBinder
import com.ralrazo.home.base.binder.AdFeedVideoBinder
import com.ralrazo.home.base.fragment.BaseTabFragment
import com.ralrazo.home.view.HomeActivity
import com.ralrazo.home.weather.view.binder.DailyWeatherBinder
import com.ralrazo.home.weather.view.binder.HourlyWeatherBinder
import com.ralrazo.home.weather.view.binder.LifeServiceBinder
import com.evtelix.huangli.view.RefreshLayout
import com.ralrazo.home.weather.view.refresh.WeatherRefreshHeader
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import header.HeaderViewCreator
import location.LocationCallback
import location.LocationHelper
import app.prefs.LocalPushPrefs
import app.prefs.WeatherPrefs
import calendar.weather.WeatherPresenter
import app.ui.setDarkStatusIcon
import app.city.UserCityStore
import app.util2.DensityUtils
import app.util2.NetworkUtil
import app.util2.ToastUtils
import spacer.SpacerBinder
import weather.view.WeatherHeaderView
import weather.presenter.WeatherDetailListener
import app.weather.model.CardItemList
import app.weather.model.DailyWeatherList
import app.weather.model.HeaderCard
import app.weather.model.HourlyWeatherList

class WeatherTabFragment : BaseTabFragment(), WeatherDetailListener {
    companion object {
        /**
         * Does nothing when context is null.
         */
        fun openHomeActivity(context: Context?) {
            context?.let {
                HomeActivity.start(it, 2)
            }
        }
    }

    /**
     * Holds the last non-null weather received. onDataLoaded never clears it, so a later delivery
     * without weather keeps the old content instead of showing the error view.
     */
    private var weatherInfo: WeatherDetailEntity.WeatherInfo? = null
    private var isLocating = false
    private var isRequesting = false
    /**
     * The title bar alpha last applied by the scroll listener. It lets the listener skip
     * rebuilding the colour when the value has not changed.
     */
    private var titleAlpha = 0f

    /**
     * The title style currently applied, so setDarkMode only touches views when the requested
     * style differs.
     */
    private var isDarkMode = false
    /**
     * Set while the header is partly scrolled out. It lets the switch to a solid white bar happen
     * only once after the header leaves the screen.
     */
    private var isScrolled = false

    private var ivBackground: ImageView? = null // 背景图
    private var ivBackgroundSupply: View? = null // 背景图补充色

    private var titleBarView: View? = null
    private var ivLocation: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvSwitch: TextView? = null
    private var titleDivider: View? = null
    private var errorView: ErrorView? = null
    private var loadingView: LoadingView? = null
    private var refreshLayout: RefreshLayout? = null
    private var headerView: WeatherHeaderView? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: MultiTypeAdapter? = null

    private var locationHelper: LocationHelper? = null
    private var presenter: WeatherPresenter? = null
    private var currentCity: CityInfo? = null
    /**
     * True until the first onDataLoaded. It selects the cache-first path in loadWeather and the
     * follow-up network decision in onDataLoaded.
     */
    private var isFirstLoad = true
    /**
     * Copies of the latest accepted requestLocation arguments, read by the location callback when
     * it later requests weather.
     */
    private var locateForce = false
    private var locateClick = false

    /**
     * The distance in pixels (100 dp) over which the header's bottom edge drives the title bar
     * fade.
     */
    private val scrollThreshold = DensityUtils.dp2px(100f)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tab_weather, container, false)
    }

    override fun initViews(view: View?) {
        val activity = activity ?: return
        view ?: return

        ivBackground = view.findViewById(R.id.view_bg)
        ivBackgroundSupply = view.findViewById(R.id.view_bg_supply)
        titleBarView = view.findViewById(R.id.rl_title_bar)
        activity2?.setClipPaddingView(titleBarView)
        // Tapping anywhere on the title bar opens SelectProvinceActivity.
        titleBarView?.setOnClickListener(ClickListenerWrapper {
            SelectProvinceActivity.start(view.context)
        })
        ivLocation = view.findViewById(R.id.iv_location)
        tvTitle = view.findViewById(R.id.tv_title)
        tvSwitch = view.findViewById(R.id.tv_switch)
        titleDivider = view.findViewById(R.id.title_divider)

        // Shows the stored city name, or the pick-city prompt when none is saved, before any
        // weather arrives.
        updateCityName()

        errorView = view.findViewById(R.id.view_error)
        loadingView = view.findViewById(R.id.view_loading)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        refreshLayout?.setHeader(WeatherRefreshHeader(activity))
        refreshLayout?.setRefreshListener(object : RefreshLayout.RefreshListener {
            override fun onLoadMore() {
            }

            override fun onRefresh() {
                // Pull-to-refresh passes both isForce and isClick as true, but it is still dropped
                // if a request is already pending.
                requestWeather(isForce = true, isClick = true)
            }
        })

        setupRecyclerView(view, activity)

        presenter = WeatherPresenter(this)

        LocalPushPrefs.recordUserAction(2)
        Analytics.logEvent("tabweather_show")
    }

    private fun requestWeather(isForce: Boolean, isClick: Boolean) {
        // Only one request runs at a time, so a pull-to-refresh during a pending load is dropped.
        // The flag is cleared only in onLoaded and onDataLoaded.
        if (isRequesting) {
            return
        }
        isRequesting = true
        presenter?.loadWeather(currentCity, isForce, isClick)
    }

    /**
     * 切换城市后需要加载天气信息
     */
    public fun loadWeather(isForce: Boolean, isClick: Boolean) {
        // Re-reads the saved city on every call, so a city saved elsewhere is picked up the next
        // time the page becomes visible.
        val city = UserCityStore.getUserCity(AppContextHolder.getAppContext())
        // With no saved city the location path runs. Its callback saves the city and requests
        // weather itself.
        if (city == null) {
            // 定位城市
            requestLocation(isForce, isClick)
        } else if (currentCity != city || isForce) {
            // This point is reached only when the saved city differs from currentCity by CityInfo
            // equality, or isForce is set. For example, onPageVisible with an unchanged city does
            // nothing.
            currentCity = city

            // The first load shows cached data. onDataLoaded then decides whether to fetch from
            // the network.
            if (isFirstLoad) {
                // 第一次刷新，优先展示缓存
                presenter?.loadWeatherCacheFirst(city, false)
            } else {
                // 城市修改后，把列表先刷新到顶部
                if (recyclerView?.canScrollVertically(-1) == true) {
                    // Scrolling to the top leaves the header fully visible, so the title goes back
                    // to the light style to match.
                    recyclerView?.scrollToPosition(0)
                    setDarkMode(false)
                }
                requestWeather(isForce, isClick)
            }
        }
    }

    /**
     * 是否深色模式
     */
    fun isDarkMode(): Boolean {
        return this.isDarkMode
    }

    /**
     * Builds the list: one LinearLayoutManager, the shared WeatherHeaderView supplied as the
     * adapter header, one binder per row model class, and the scroll listener that drives the
     * title bar.
     */
    private fun setupRecyclerView(parent: View, activity: Activity) {
        recyclerView = parent.findViewById(R.id.rv_weather)
        layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager

        headerView = WeatherHeaderView(activity)
        headerView?.setWeatherChangeListener(object : WeatherHeaderView.WeatherChangeListener {
            // Applies the background the header chose, then paints ivBackgroundSupply with a
            // colour sampled from that background's bitmap.
            override fun onBackgroundChanged(bgRes: Int, imgRes: Int) {
                try {
                    if (ivBackground != null) {
                        ivBackground!!.setBackgroundResource(bgRes)
                        ivBackground!!.setImageResource(imgRes)
                        try {
                            // 取背景图右下角附近的像素颜色作为补充色
                            val drawable = ContextCompat.getDrawable(AppContextHolder.getAppContext(), bgRes)
                            val bg = drawable as? BitmapDrawable
                            val bitmap = bg?.bitmap
                            // Stays 0, a fully transparent colour, when bgRes does not load as a
                            // BitmapDrawable.
                            var color = 0
                            bitmap?.let {
                                // Samples the pixel 10 px in from the bottom-right corner. On a
                                // bitmap smaller than 10 px on a side, getPixel throws; the inner
                                // catch absorbs it and the supply colour is left unchanged.
                                color = it.getPixel(it.width - 10, it.height - 10)
                            }
                            val result = Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color))
                            ivBackgroundSupply?.setBackgroundColor(result)
                        } catch (ignore: Throwable) {
                        }
                    }
                } catch (ignore: Throwable) {
                }
            }
        })

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 时开启越界效果，dy < 0 时关闭
                this@WeatherTabFragment.recyclerView?.let { rv ->
                    if (dy > 0) {
                        // The mode is only written when it differs from the current one, so
                        // repeated scroll steps in one direction do nothing.
                        val isAlwaysOverScroll = rv.overScrollMode == View.OVER_SCROLL_ALWAYS
                        if (!isAlwaysOverScroll) {
                            rv.overScrollMode = View.OVER_SCROLL_ALWAYS
                        }
                    } else if (dy < 0) {
                        val isNoOverScroll = rv.overScrollMode == View.OVER_SCROLL_NEVER
                        if (!isNoOverScroll) {
                            rv.overScrollMode = View.OVER_SCROLL_NEVER
                        }
                    }
                }

                headerView?.let { view ->
                    val y = view.bottom
                    val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                    // This branch runs while the header, which is row 0, is still on screen. The
                    // closer its bottom edge gets to the top, the more opaque the bar becomes.
                    if (y > 0 && firstVisiblePosition == 0) {
                        isScrolled = true

                        // Example with scrollThreshold at 300 px: a header bottom of 300 px or
                        // more gives alpha 0 after clamping, 150 px gives 0.5, and a bottom near 0
                        // gives nearly 1.
                        var alpha = 1 - y.toFloat() / scrollThreshold

                        alpha = if (alpha < 0f) {
                            0f
                        } else if (alpha > 1f) {
                            1f
                        } else {
                            alpha
                        }

                        if (titleAlpha != alpha) {
                            try {
                                // Builds an #AARRGGBB white with the alpha as two hex digits.
                                // Alpha 0.5 gives 127, which is "7f", so the colour is #7fffffff.
                                // Alpha 0.02 gives 5, which is "5", so it needs the leading zero
                                // to become #05ffffff.
                                val alphaColor = if (Integer.toHexString((255 * alpha).toInt()).length == 1) {
                                    "#0" + Integer.toHexString((255 * alpha).toInt()) + "ffffff"
                                } else {
                                    "#" + Integer.toHexString((255 * alpha).toInt()) + "ffffff"
                                }
                                titleBarView?.setBackgroundColor(Color.parseColor(alphaColor))
                                titleAlpha = alpha
                            } catch (e: Exception) {
                            }

                            setDividerVisible(false)
                            // The title switches to the dark style once the bar is more than 30%
                            // opaque, which happens when the header bottom is under 70% of
                            // scrollThreshold.
                            setDarkMode(alpha > 0.3)
                        }
                    }
                    // Scrolling up with the header's top at 0 means the list is back at its start,
                    // so the bar returns to transparent with the light style and no divider.
                    if (dy < 0 && view.top == 0) {
                        titleBarView?.setBackgroundColor(Color.TRANSPARENT)
                        setDividerVisible(false)
                        setDarkMode(false)
                    } else if (dy > 0 && firstVisiblePosition > 0 && isScrolled) {
                        isScrolled = false
                        titleBarView?.setBackgroundColor(Color.WHITE)
                        setDividerVisible(true)
                        setDarkMode(true)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        })

        adapter = MultiTypeAdapter()
        adapter?.setHeaderViewCreator(object : HeaderViewCreator {
            override fun createView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
                // Returns the same WeatherHeaderView instance each time, so whatever is bound to
                // headerView is what the list shows.
                return headerView
            }
        })
        // Rows in the presenter's item list are matched to these binders by their model class.
        adapter?.register(HourlyWeatherList::class.java, HourlyWeatherBinder())
        adapter?.register(DailyWeatherList::class.java, DailyWeatherBinder())
        adapter?.register(CardItemList::class.java, LifeServiceBinder())
        adapter?.register(HeaderCard::class.java, SpacerBinder())
        val imageBinder = AdFeedImageBinder().apply {
            viewType = 1
        }
        val videoBinder = AdFeedVideoBinder().apply {
            viewType = 1
        }
        // 动态确定计算AdFeed item的Binder Class
        adapter?.registerOneToMany(AdFeedParams::class.java)?.to(imageBinder, videoBinder)?.withClassLinker { adFeedModel ->
            if (adFeedModel.pages == 2) AdFeedImageBinder::class.java else AdFeedVideoBinder::class.java
        }
        recyclerView?.adapter = adapter
    }

    /**
     * Loading state: only the loading view is visible, the refresh layout and error view are
     * hidden, and the title uses the dark style.
     */
    private fun showLoading() {
        setLoadingVisible(true)
        setRefreshVisible(false)
        showError(false, 2)
        setDarkMode(true)
    }

    // 刷新页面：两个状态，有天气数据/没数据
    private fun refreshUi() {
        // Does nothing until refreshLayout is bound. It calls settle and refreshes the city name,
        // then shows content if any weather has been loaded. Otherwise it shows the error view
        // with type 2 when the network is available and type 1 when it is not.
        refreshLayout?.let {
            // 整体
            it.settle()
            updateCityName()

            // 按天气数据来区分
            if (weatherInfo == null) {
                if (NetworkUtil.isNetworkAvailable()) {
                    showErrorNoNetwork(2)
                } else {
                    showErrorNoNetwork(1)
                }
            } else {
                showContent()
            }
        }
    }

    /**
     * Presenter callback without new data: it releases the request guard and redraws from whatever
     * weatherInfo already holds.
     */
    override fun onLoaded() {
        isRequesting = false

        refreshUi()
    }

    /**
     * Presenter callback with data: the list always takes the new items, while weatherInfo changes
     * only when the entity carries one.
     */
    override fun onDataLoaded(pair: Pair<WeatherDetailEntity, List<Any>>) {
        isRequesting = false

        val items = pair.second
        adapter?.setItems(items)
        adapter?.notifyDataSetChanged()

        val isLoaded = pair.first.weatherInfo != null
        if (isLoaded) {
            this.weatherInfo = pair.first.weatherInfo
        }

        // Binds even when weatherInfo is still null, passing the current city along with it.
        headerView?.bindWeather(weatherInfo, currentCity)

        refreshUi()

        // The first delivery is the cache-first result. With no cached weather, showLoading
        // replaces the error view that refreshUi just showed and a forced fetch starts. With
        // cached weather, a fetch starts only if WeatherPrefs.shouldRefreshWeather returns true
        // for the city. Later deliveries skip this block.
        if (isFirstLoad) {
            if (!isLoaded) {
                showLoading()
                requestWeather(true, false)
            } else if (WeatherPrefs.shouldRefreshWeather(currentCity)) {
                requestWeather(true, false)
            }
            isFirstLoad = false
        }
    }

    private fun updateCityName() {
        tvTitle?.let {
            // Reads from UserCityStore rather than currentCity, so it reflects a city saved by the
            // location callback.
            val city = UserCityStore.getUserCity(it.context)
            it.text = if (city == null) "选择城市" else city.cityZh
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Analytics.logEvent("tabweather_show")
        }
    }

    override fun onPageInvisible() {
        super.onPageInvisible()
        // Header ads are paused while the tab is not visible.
        headerView?.pauseAd()
    }

    override fun onPageVisible() {
        super.onPageVisible()
        headerView?.resumeAd()
        // Showing the tab resumes header ads and re-runs loadWeather without force. That reloads
        // only when no city is saved or the saved city has changed.
        loadWeather(false, false)
    }

    private fun setRefreshVisible(isVisible: Boolean) {
        refreshLayout?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun showError(isError: Boolean, type: Int) {
        // The block given to showErrorIf checks the network first. When offline, it keeps the
        // error at type 1 and shows a toast. When online, it shows loading and forces loadWeather
        // with isClick true.
        errorView?.showErrorIf(isError, type) {
            if (!NetworkUtil.isNetworkAvailable()) {
                showErrorNoNetwork(1)
                ToastUtils.showNoNetworkToast()
                return@showErrorIf
            }
            showLoading()
            loadWeather(true, true)
        }
    }

    private fun setLoadingVisible(isVisible: Boolean) {
        loadingView?.setVisibility(isVisible)
    }

    private fun setDividerVisible(isVisible: Boolean) {
        titleDivider?.let {
            // Visibility is written only when it changes, because the scroll listener calls this
            // repeatedly.
            if (isVisible && it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            } else if (!isVisible && it.visibility != View.GONE) {
                it.visibility = View.GONE
            }
        }
    }

    private fun setDarkMode(isDarkMode: Boolean) {
        // Switches the title bar and status bar icons between dark (gray text, dark switch icon,
        // dark status icons) and light (white text, light switch icon). A call that matches the
        // current style does nothing.
        if (isDarkMode && !this.isDarkMode) {
            this.isDarkMode = true

            val textColor = ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.text_gray1)
            ivLocation?.setColorFilter(textColor)
            tvTitle?.setTextColor(textColor)
            tvSwitch?.setTextColor(textColor)
            tvSwitch?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weather_switch_city_dark, 0, 0, 0)

            setDarkStatusIcon(activity?.window, true)
        } else if (!isDarkMode && this.isDarkMode) {
            this.isDarkMode = false

            ivLocation?.clearColorFilter()
            tvTitle?.setTextColor(Color.WHITE)
            tvSwitch?.setTextColor(ContextCompat.getColor(AppContextHolder.getAppContext(), android.R.color.white))
            tvSwitch?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weather_switch_city, 0, 0, 0)

            setDarkStatusIcon(activity?.window, false)
        }
    }

    private fun showErrorNoNetwork(type: Int) {
        // Error state: it hides loading and the list, shows the error view with the given type,
        // and uses the dark title style.
        setLoadingVisible(false)
        setRefreshVisible(false)
        showError(true, type)
        setDarkMode(true)
    }

    private fun showContent() {
        // Content state: it shows the list, hides loading and the error view, and uses the light
        // title style.
        setLoadingVisible(false)
        setRefreshVisible(true)

        showError(false, 2)
        setDarkMode(false)
    }

    private fun requestLocation(isForce: Boolean, isClick: Boolean) {
        // A call made while a location attempt is pending returns here, so its isForce and isClick
        // are never stored.
        if (isLocating) {
            return
        }
        isLocating = true
        locateForce = isForce
        locateClick = isClick
        // The helper and its callback are built once. The callback uses the isForce and isClick
        // from the latest call.
        if (locationHelper == null) {
            locationHelper = LocationHelper(object : LocationCallback {
                override fun onLocateFailed() {
                    isLocating = false

                    // On failure the error view is shown only when no weather has ever been
                    // loaded; otherwise the existing content stays.
                    if (weatherInfo == null) {
                        refreshUi()
                    }
                }

                override fun onLocated(city: CityInfo?) {
                    isLocating = false

                    // A null city ends locating with no request and no change to the UI.
                    city?.let {
                        currentCity = city
                        // Saving the city makes later loadWeather calls take the saved-city path
                        // instead of locating again.
                        UserCityStore.saveUserCity(context, it)
                        requestWeather(locateForce, locateClick)
                    }
                }
            })
        }
        // start runs for every accepted call, reusing the single helper.
        locationHelper?.start()
    }

}
