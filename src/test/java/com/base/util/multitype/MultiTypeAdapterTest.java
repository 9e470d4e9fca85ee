/*
 * Checks how MultiTypeAdapter lays out rows and dispatches items to binders. Binder records each
 * bind as name:position:item in the shared binds list. String items go to one binder, while
 * Integers are registered to two binders and a linker picks one by parity. The first test drives
 * the adapter by hand the way RecyclerView would, calling getItemViewType, createViewHolder and
 * bindViewHolder for each row. The second test checks how BaseViewHolder hides and shows a row.
 */
package com.base.util.multitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.BaseRecyclerAdapter;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> binds = new ArrayList<>();

    /**
     * An inner, non-static class, so every binder writes into this test's binds list. The header
     * and footer rows never reach onBindViewHolder here.
     */
    private class Binder<T> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder, BaseViewHolder> {
        final String name;

        Binder(String name) {
            this.name = name;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return new BaseViewHolder(new View(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, T item) {
            binds.add(name + ":" + position + ":" + item);
        }
    }

    /**
     * Two named subclasses give the linker distinct classes to return for the same item type.
     */
    private class EvenBinder extends Binder<Integer> {
        EvenBinder() {
            super("even");
        }
    }

    private class OddBinder extends Binder<Integer> {
        OddBinder() {
            super("odd");
        }
    }

    @Test
    public void rowsAreHeadersThenItemsThenFootersAndEachItemGoesToItsBinder() {
        View header = new View(context);
        View footer = new View(context);
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.addHeaderView((inflater, parent) -> header);
        adapter.addFooterView((inflater, parent) -> footer);
        adapter.register(String.class, new Binder<String>("text"));
        adapter.registerMany(Integer.class).to(new EvenBinder(), new OddBinder())
                .withLinker(item -> item % 2 == 0 ? EvenBinder.class : OddBinder.class);
        adapter.setItems(Arrays.asList("a", 1, 2));

        // One header, three items and one footer make 5 rows.
        assertEquals(5, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(context);
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Each row gets a holder made for its own view type, as RecyclerView would create it.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            if (position == 0) {
                assertSame(header, holder.itemView);
            } else if (position == 4) {
                assertSame(footer, holder.itemView);
            }
        }
        // Binders see the item's index in the items, headers not counted.
        assertEquals(Arrays.asList("text:0:a", "odd:1:1", "even:2:2"), binds);
    }

    @Test
    public void aHiddenRowTakesNoHeightUntilShownAgain() {
        View row = new View(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        BaseViewHolder holder = new BaseViewHolder(row);

        // Hiding sets the height to 0 as well as GONE, and showing restores the 120 set earlier,
        // so the holder remembers the row's own height.
        holder.setItemVisible(false);
        assertFalse(holder.isItemVisible());
        assertEquals(0, row.getLayoutParams().height);
        assertEquals(View.GONE, row.getVisibility());

        holder.setItemVisible(true);
        assertEquals(120, row.getLayoutParams().height);
        assertEquals(View.VISIBLE, row.getVisibility());
    }
}
