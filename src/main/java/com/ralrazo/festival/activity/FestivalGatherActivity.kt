/*
 * Hosts three festival list pages in a swipeable pager with a tab strip, opening on the page the
 * caller asks for. A caller passes a page index through start, onCreate reads it back from the
 * intent, and setupViewPager moves the pager there. Every page shown is reported to analytics
 * under a short label, including the first page. The page index is used three ways: as the key of
 * the adapter's fragment map, as the switch value for titles and as the switch value for analytics
 * labels. So the three type constants must stay 0, 1 and 2 in pager order.
 */
package com.ralrazo.festival.activity

import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import appbase.AppContextHolder
import click.ClickListenerWrapper
import com.ralrazo.app.base.BaseActivity
import com.ralrazo.app.base.BaseFragment
import com.ralrazo.festival.fragment.HotFestivalsFragment
import com.ralrazo.festival.fragment.SolarTermsFragment
import com.ralrazo.festival.fragment.StatutoryHolidayFragment
import com.evtelix.huangli.view.PagerSlidingTabStrip
import com.evtelix.huangli.view.SimpleTitleBar
import com.evtelix.calendar.R
import tuple.PairFactory
import util.collection.MapUtils

class FestivalGatherActivity : BaseActivity() {

    companion object{
        const val FESTIVAL_TYPE = "festival_type"
        /**
         * Type values are also pager positions: hot festivals first, solar terms second and
         * statutory holidays third.
         */
        const val TYPE_HOT_FESTIVAL = 0
        const val TYPE_SOLAR_TERMS = 1
        const val TYPE_STATUTORY_HOLIDAY = 2

        /**
         * 进入节日大全
         */
        fun start(context: Context?, festivalType : Int) {
            // A null context makes start do nothing, so no activity is launched.
            if (context == null){
                return
            }
            val intent = Intent(context, FestivalGatherActivity::class.java)
            intent.putExtra(FESTIVAL_TYPE, festivalType)
            context.startActivity(intent)
        }
    }


    /**
     * Defaults to the statutory holiday page when the intent carries no type.
     */
    private var festivalType : Int = TYPE_STATUTORY_HOLIDAY
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_festival_gather)

        val simpleTitleBar: SimpleTitleBar = findViewById(R.id.activity_title_bar)
        setupTitleBar(simpleTitleBar)
        simpleTitleBar.setOnBackClickListener(ClickListenerWrapper { onBackClick(it) })

        // Must run before setupViewPager, which reads festivalType to choose the first page.
        festivalType = intent?.getIntExtra(FESTIVAL_TYPE, TYPE_STATUTORY_HOLIDAY) ?: TYPE_STATUTORY_HOLIDAY
        setupViewPager()
    }

    private fun onBackClick(view: View?){
        finish()
    }


    private fun setupViewPager(){
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = FestivalPagerAdapter(supportFragmentManager)
        // ViewPager clamps an out-of-range type to a valid page, but onPageSelected then logs
        // nothing for it.
        viewPager.currentItem = festivalType
        // Logged by hand because the listener is attached only afterwards, so setting currentItem
        // above does not reach it.
        onPageSelected(festivalType)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                this@FestivalGatherActivity.onPageSelected(position)
            }
        })

        val tabIndicator : PagerSlidingTabStrip = findViewById(R.id.pager_sliding_tab_strip)
        tabIndicator.setViewPager(viewPager)

    }


    private fun onPageSelected(position : Int){
        val id = when(position){
            TYPE_HOT_FESTIVAL -> "hot"
            TYPE_SOLAR_TERMS -> "solarterm"
            TYPE_STATUTORY_HOLIDAY -> "holiday"
            else -> null
        }
        id?.let {
            Analytics.logEventWithLabel("festivalall_page_selected", id)
        }
    }



    @SuppressLint("WrongConstant")
    class FestivalPagerAdapter(fm : androidx.fragment.app.FragmentManager) : androidx.fragment.app.FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Each adapter builds its three fragments once and returns the same instance for a
         * position. The fallback in getItem only runs for a position that is not a map key.
         */
        private val fragments: Map<Int, BaseFragment> = MapUtils.mapOf(
            PairFactory.create(TYPE_HOT_FESTIVAL, HotFestivalsFragment()),
            PairFactory.create(TYPE_SOLAR_TERMS, SolarTermsFragment()),
            PairFactory.create(TYPE_STATUTORY_HOLIDAY, StatutoryHolidayFragment())
        )

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position] ?: StatutoryHolidayFragment()
        }

        /**
         * Empty override, so the base class's removal and state saving for a page's fragment are
         * not run.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        }


        /**
         * Titles are resolved through the application context rather than the activity. Positions
         * outside the three types get no title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                TYPE_HOT_FESTIVAL -> AppContextHolder.getContext().getString(R.string.hot_festival)
                TYPE_SOLAR_TERMS -> AppContextHolder.getContext().getString(R.string.solar_terms)
                TYPE_STATUTORY_HOLIDAY -> AppContextHolder.getContext().getString(R.string.statutory_holiday)
                else -> null
            }
        }
    }


}
