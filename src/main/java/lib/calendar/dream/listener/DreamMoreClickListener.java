package lib.calendar.dream.listener;

import android.view.View;

import com.ralrazo.dream.view.DreamHomeCategoryView;

/**
 * The "more" link of a dream home category card: hands the card's category to its MoreListener.
 */
public class DreamMoreClickListener implements View.OnClickListener {
    public final DreamHomeCategoryView view;

    public DreamMoreClickListener(DreamHomeCategoryView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.mMoreListener != null && view.category != null) {
            view.mMoreListener.onMoreClick(view.category);
        }
    }
}
