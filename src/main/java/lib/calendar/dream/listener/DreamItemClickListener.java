/*
 * Opens the detail screen of the dream tapped in a category card, taking the dream from the card's
 * adapter at the tapped position and passing on only its id.
 */
package lib.calendar.dream.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ralrazo.database.entity.DreamEntity;
import com.ralrazo.dream.activity.DreamDetailActivity;
import com.ralrazo.dream.view.DreamHomeCategoryView;

/**
 * A dream of a dream home category card: opens its detail.
 */
public class DreamItemClickListener implements AdapterView.OnItemClickListener {
    public final DreamHomeCategoryView view;

    public DreamItemClickListener(DreamHomeCategoryView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        DreamEntity dream = view.mAdapter.getItem(position);
        DreamDetailActivity.start(view.getContext(), dream.getId());
    }
}
