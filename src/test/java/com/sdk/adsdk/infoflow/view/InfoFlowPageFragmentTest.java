/*
 * Drives the news feed pages under Robolectric inside a bare FragmentActivity. Each test adds a
 * fragment with commitNow, forces a layout of fixed size so the RecyclerView binds rows, and idles
 * the main looper so loaded pages arrive. Expected titles name the channel, page and item number,
 * so a title shows which page and row an item came from. The tests check which holder class each
 * row gets, that binding the last rows appends page two, that a channel tab loads only when
 * selected, that a dismissed row is rebound to the item moving up, and that a refresh can start
 * again after a touch during the header's return.
 */
package com.sdk.adsdk.infoflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.base.util.multitype.lazy.LazyMultiAdapter;
import com.evtelix.calendar.R;
import com.sdk.adsdk.infoflow.view.binder.ad.BaseInfoAdBinder;
import com.sdk.adsdk.infoflow.view.binder.ad.InfoAdIconBinder;
import com.sdk.adsdk.infoflow.view.binder.info.BaseInfoItemBinder;
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemRightPicBinder;
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemThreePicBinder;
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemVideoBinder;
import com.sdk.adsdk.infoflow.widget.pulltorefresh.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ad.init.AdConfig;
import ad.init.AppIdentity;
import appbase.AppContextHolder;

import infodata.InfoFlowItem;

/**
 * The news feed of the fifth tab, on the content SDK stand-in (a page is 10 items, news of each image
 * layout, video and ads in turn). Compiles once androidx.core:core-ktx and SmartTabLayout are on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowPageFragmentTest {
    /**
     * A fresh activity is set up before each test; show replaces its content on every call.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // As the application's start does: its context, the content SDK's app id.
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        AppIdentity.init(RuntimeEnvironment.getApplication(),
                new AdConfig.AdConfigBuilder().setBaiduAppId("APP_KEY_PLACEHOLDER").build());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * A new container with a generated id becomes the content, so each call starts from an empty
     * screen. commitNow creates the fragment's view at once, and the idle that follows runs the
     * work the fragment posted.
     */
    private void show(Fragment fragment) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        // A tall default, so many rows are laid out and bound at once; the 600 px calls below use
        // a screen's height instead.
        layOut(view, 60000);
    }

    /**
     * Measures and lays out by hand with exact specs at 1080 px wide, so the size is fixed
     * whatever the parent would ask.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private static RecyclerView listOf(Fragment page) {
        return page.requireView().findViewById(R.id.recycler_view);
    }

    private static String title(RecyclerView list, int index) {
        // Reads the adapter's item list rather than bound views, so an item's title can be checked
        // whether or not its row is on screen.
        return ((InfoFlowItem) ((LazyMultiAdapter) list.getAdapter()).getItems().get(index)).getData().getTitle();
    }

    @Test
    public void eachItemTypeIsBoundByItsBinder() {
        // Only this test passes true as the last argument, and only it expects the hot search
        // entry at position 0.
        InfoFlowPageFragment page = InfoFlowPageFragment.Companion.newInstance(1022, false, false, true);
        show(page);
        RecyclerView list = listOf(page);
        // Laid out, idled so the first page arrives, then laid out again so the new rows are bound
        // before their holders are looked up.
        layOut(list);
        idle();
        layOut(list);
        // Position 0 is the hot search entry; item i is at position i + 1.
        RecyclerView.ViewHolder text = list.findViewHolderForAdapterPosition(1);
        // assertSame on the exact class: plain text rows and big picture rows share one holder
        // class and differ only in whether the image view exists.
        assertSame(BaseInfoItemBinder.InfoItemViewHolder.class, text.getClass());
        assertNull(text.itemView.findViewById(R.id.iv_info_image));
        assertEquals(InfoItemThreePicBinder.ViewHolder.class, list.findViewHolderForAdapterPosition(2).getClass());
        assertEquals(InfoItemRightPicBinder.ViewHolder.class, list.findViewHolderForAdapterPosition(3).getClass());
        RecyclerView.ViewHolder bigPic = list.findViewHolderForAdapterPosition(4);
        assertSame(BaseInfoItemBinder.InfoItemViewHolder.class, bigPic.getClass());
        assertNotNull(bigPic.itemView.findViewById(R.id.iv_info_image));
        assertEquals(InfoItemVideoBinder.ViewHolder.class, list.findViewHolderForAdapterPosition(5).getClass());
        assertEquals(InfoAdIconBinder.ViewHolder.class, list.findViewHolderForAdapterPosition(6).getClass());
        // A second ad row further down gets the base ad holder class itself, not the icon binder's
        // holder.
        assertSame(BaseInfoAdBinder.InfoAdViewHolder.class, list.findViewHolderForAdapterPosition(12).getClass());
        assertEquals("频道1022 第1页 第1条", ((BaseInfoItemBinder.InfoItemViewHolder) text).getTitle().getText().toString());
    }

    @Test
    public void theNextPageIsAppendedOnLoadMore() {
        InfoFlowPageFragment page = InfoFlowPageFragment.Companion.newInstance(1022, false, false, false);
        show(page);
        RecyclerView list = listOf(page);
        // Binding the last rows asks for the next page.
        layOut(list);
        idle();
        // At least 20 items means the first page of 10 plus at least one more page.
        assertTrue(((LazyMultiAdapter) list.getAdapter()).getDataCount() >= 20);
        // Item 9 is the last of page one and item 10 the first of page two, so the pages join in
        // order with none skipped.
        assertEquals("频道1022 第1页 第10条", title(list, 9));
        assertEquals("频道1022 第2页 第1条", title(list, 10));
    }

    @Test
    public void switchingTheChannelLoadsItsList() {
        // No channel list fetched yet (a process-wide cache may hold one from an earlier start): the built-in tabs.
        app.cache.VersionedJsonCache.INSTANCE.remove("cache_key_bd_info_channels");
        InfoFlowFragment feed = InfoFlowFragment.newInstance(false);
        show(feed);
        ViewPager pager = feed.requireView().findViewById(R.id.v0);
        layOut(pager);
        idle();
        // instantiateItem creates the fragment at pager position 1 without showing it, so its
        // state can be checked before selection.
        Fragment health = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // A page not shown yet has loaded nothing: its list is not even there.
        assertNull(listOf(health));
        // Selecting it makes it the shown page, which starts its load; its first title names
        // channel 1043.
        pager.setCurrentItem(1);
        idle();
        assertEquals("频道1043 第1页 第1条", title(listOf(health), 0));
    }

    @Test
    public void aDismissedRowGivesItsPlaceToTheRowBelow() {
        InfoFlowPageFragment page = InfoFlowPageFragment.Companion.newInstance(1022, false, false, false);
        show(page);
        RecyclerView list = listOf(page);
        // A screen's height of rows, too few to ask for the next page.
        layOut(list, 600);
        idle();
        layOut(list, 600);
        // The first row is dismissed twice: the row that moved up answers for its own item.
        for (int i = 0; i < 2; i++) {
            ((BaseInfoItemBinder.InfoItemViewHolder) list.findViewHolderForAdapterPosition(0)).getDelete().performClick();
            // One second of looper time passes so work posted by the click runs before the list is
            // laid out again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            layOut(list, 600);
        }
        // Two dismissals from the top leave item 3 first in the data, and the row now bound at
        // position 0 shows that same title.
        assertEquals("频道1022 第1页 第3条", title(list, 0));
        assertEquals("频道1022 第1页 第3条", ((BaseInfoItemBinder.InfoItemViewHolder)
                list.findViewHolderForAdapterPosition(0)).getTitle().getText().toString());
    }

    @Test
    public void aListTouchedWhileItsRefreshSlidesAwayCanBePulledAgain() {
        InfoFlowPageFragment page = InfoFlowPageFragment.Companion.newInstance(1022, false, false, false);
        show(page);
        layOut(page.requireView());
        idle();
        PtrFrameLayout ptr = page.requireView().findViewById(R.id.ptr_layout);
        // The first pull starts a refresh; idling lets it finish so the header begins sliding
        // back.
        pull(ptr);
        idle();
        // The finger lands while the header of the finished refresh slides back, and lifts after.
        touch(ptr, MotionEvent.ACTION_DOWN, 0);
        // The finger stays down while three seconds of looper time pass, during which the header's
        // return runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(ptr, MotionEvent.ACTION_UP, 0);
        pull(ptr);
        // The second pull must start a new refresh despite the touch held through the return.
        assertTrue(ptr.isRefreshing());
    }

    private static void pull(PtrFrameLayout ptr) {
        touch(ptr, MotionEvent.ACTION_DOWN, 0);
        // A 1000 px drag straight down from the top edge, enough here to start a refresh.
        touch(ptr, MotionEvent.ACTION_MOVE, 1000);
        touch(ptr, MotionEvent.ACTION_UP, 1000);
    }

    private static void touch(View view, int action, float y) {
        // Down and event times are both 0, x is 10 and y as given, with no meta state; the event
        // comes from a pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
