/*
 * Opens the dream screens on the bundled data and reads their package-visible fields: the search
 * fragment's input, task, adapter and no-result view; the category fragment's titles and adapter;
 * and the detail activity's title, similar-dreams layout and adapter. idle runs the main looper's
 * due tasks. settle alternates sleeps with idle until a condition holds. names reads adapter
 * items, from a given index on, as DreamEntity names.
 */
package com.ralrazo.dream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.ralrazo.database.DreamDbHelper;
import com.ralrazo.dream.activity.DreamDetailActivity;
import com.ralrazo.dream.activity.DreamHomeActivity;
import com.ralrazo.dream.fragment.DreamCategoryFragment;
import com.ralrazo.dream.fragment.DreamSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dream interpretation from its screens, on the bundled dream.db (unpacked by the application's start).
 */
@RunWith(RobolectricTestRunner.class)
public class DreamScreensTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (database queries off the main thread) finish and deliver. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms, about two seconds, after which it returns without failing
        // and leaves the assertion to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static List<String> names(ListAdapter adapter, int from) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A null item stays null, so positions keep matching adapter indexes. Any other item
            // that is not a DreamEntity throws ClassCastException.
            names.add(item == null ? null : ((com.ralrazo.database.entity.DreamEntity) item).getName());
        }
        return names;
    }

    @Test
    public void searchShowsTheHitsOrTheNoResultView() throws Exception {
        DreamHomeActivity home = Robolectric.buildActivity(DreamHomeActivity.class).setup().get();
        home.switchFragment("search", true, false);
        DreamSearchFragment search = home.searchFragment;
        search.searchInput.setText("老虎");
        // searchTask is read after setText, so join waits for the search this text started. idle
        // then lets its result reach the adapter.
        search.searchTask.join();
        idle();
        assertEquals(List.of("梦见老虎"), names(search.resultAdapter, 0));

        search.searchInput.setText("飞机");
        search.searchTask.join();
        idle();
        // A search with no hits leaves the adapter empty and shows the no-result view.
        assertEquals(0, search.resultAdapter.getCount());
        assertEquals(View.VISIBLE, search.noResultView.getVisibility());
    }

    @Test
    public void aCategoryListsItsDreams() throws Exception {
        DreamHomeActivity home = Robolectric.buildActivity(DreamHomeActivity.class).setup().get();
        // Category 4 is shown under the tag "category". Its dreams arrive later, which is why
        // settle waits for the adapter to fill.
        home.showFragment("category", DreamDbHelper.getCategoryById(4));
        DreamCategoryFragment category = (DreamCategoryFragment) home.getSupportFragmentManager().findFragmentByTag("category");
        settle(() -> category.dreamItemAdapter.getCount() > 0);
        assertEquals("动物", category.titleView.getText().toString());
        // The first sub-category is selected: its dreams are listed.
        assertEquals(category.selectedCategory.getName(), category.secondCategoryTitleView.getText().toString());
        // Only one of category 4's three dreams is listed, the one not in sub-category 6, so the
        // list holds only the selected sub-category's dreams.
        assertEquals(List.of("梦见喜鹊"), names(category.dreamItemAdapter, 0));
    }

    @Test
    public void aDreamsDetailShowsItsSimilarDreams() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DreamDetailActivity.class)
                .putExtra("dream_id", 5);
        // No idle follows setup, so the title and similar list are already filled when setup
        // returns.
        DreamDetailActivity detail = Robolectric.buildActivity(DreamDetailActivity.class, intent).setup().get();
        assertEquals("梦见老虎", detail.titleView.getText().toString());
        assertEquals(View.VISIBLE, detail.similarDreamLayout.getVisibility());
        // Two similar dreams, matching ids 4 and 6 in DreamDbHelperTest.
        assertEquals(2, detail.similarAdapter.getCount());
    }
}
