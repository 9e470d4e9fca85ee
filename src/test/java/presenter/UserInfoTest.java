/*
 * Drives the UserInfo presenter against a recording InfoFlowView. Each callback appends a tag to
 * calls and onDataUpdated keeps the latest list in shown, so tests assert both the order of view
 * calls and the rows. The presenter loads with the app id set by AppIdentity.init. Every request
 * is followed by idling the main looper, which delivers the results.
 */
package presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ad.init.AdConfig;
import ad.init.AppIdentity;
import contract.InfoFlowView;
import infodata.InfoFlowItem;

/**
 * The news-feed presenter's paging on the content SDK stand-in: pages of 10, new rows on top on a
 * refresh, the next page below on load-more, a dismissed row removed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private final List<String> calls = new ArrayList<>();
    private List<? extends InfoFlowItem> shown = new ArrayList<>();

    private final InfoFlowView view = new InfoFlowView() {
        @Override public Context getHostContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void onLoadStart() { calls.add("start"); }
        @Override public void onLoadFinishedEmpty() { calls.add("empty-while-loading"); }
        @Override public void onDataUpdated(List<? extends InfoFlowItem> items) { shown = items; calls.add("data"); }
        @Override public void onRefreshComplete() { calls.add("first-done"); }
        @Override public void onLoadMoreFinished() { calls.add("more"); }
        @Override public void showEmptyState() { calls.add("no-items"); }
        @Override public void onLoadError() { calls.add("error"); }
        @Override public void showRefreshTip(int newCount) { calls.add("tip " + newCount); }
        @Override public void finishRefresh(int completeStatus) { calls.add("refreshed " + completeStatus); }
        @Override public void onItemRemoved(int index) { calls.add("removed " + index); }
        @Override public void scrollToTop() { }
    };

    @Before
    public void setUp() {
        // As the application's start does: the content SDK's app id.
        AppIdentity.init(RuntimeEnvironment.getApplication(),
                new AdConfig.AdConfigBuilder().setBaiduAppId("APP_KEY_PLACEHOLDER").build());
    }

    private String title(int index) {
        return shown.get(index).getData().getTitle();
    }

    @Test
    public void pagesComeFirstThenOnTopOnRefreshAndBelowOnLoadMore() {
        UserInfo presenter = new UserInfo(view, 1043);
        presenter.requestPage(UserInfo.TYPE_FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        // A first load reports start, then an empty list while loading, then the data, then the
        // first-page completion and finally the load-more state, in that order.
        assertEquals(List.of("start", "empty-while-loading", "data", "first-done", "more"), calls);
        assertEquals(10, shown.size());
        // A title names channel, page and row, so 第1页 第1条 is page 1's first row for channel 1043.
        assertEquals("频道1043 第1页 第1条", title(0));
        // Row types: news without image, three images, right image, large image, video, ad with icon.
        List<Integer> types = new ArrayList<>();
        for (InfoFlowItem item : shown) {
            types.add(item.getType());
        }
        assertEquals(List.of(0, 2, 3, 4, 1, 11, 0, 2, 3, 4), types);

        presenter.requestPage(UserInfo.TYPE_REFRESH);
        shadowOf(Looper.getMainLooper()).idle();
        // A refresh puts page 2's ten rows above the first ten, giving 20 with page 2 on top.
        assertEquals(20, shown.size());
        assertEquals("频道1043 第2页 第1条", title(0));
        // An ad without icon.
        assertEquals(12, shown.get(1).getType());
        // The tip counts the ten new rows, and the refresh finishes with status 1.
        assertTrue(calls.containsAll(List.of("tip 10", "refreshed 1")));

        presenter.loadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, shown.size());
        // Load-more appends page 3 after the 20 rows, so its first row sits at index 20.
        assertEquals("频道1043 第3页 第1条", title(20));
    }

    @Test
    public void aDismissedRowLeavesTheList() {
        UserInfo presenter = new UserInfo(view, 1022);
        presenter.requestPage(UserInfo.TYPE_FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        // Dismisses the row at index 2; the list drops to nine, and the old fourth row moves up to
        // index 2.
        presenter.onItemClick(2);
        assertEquals(9, shown.size());
        assertEquals("频道1022 第1页 第4条", title(2));
        // The view is told the row's number counted from 1.
        assertEquals("removed 3", calls.get(calls.size() - 1));
    }

    @Test
    public void aFailedFirstPageShowsTheError() {
        // Setting up again without an app id makes the first page fail, and error is the last call
        // the view gets.
        AppIdentity.init(RuntimeEnvironment.getApplication(), new AdConfig.AdConfigBuilder().build());
        UserInfo presenter = new UserInfo(view, 1022);
        presenter.requestPage(UserInfo.TYPE_FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error", calls.get(calls.size() - 1));
    }
}
