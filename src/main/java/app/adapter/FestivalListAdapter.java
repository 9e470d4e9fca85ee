/*
 * Feeds a list view with festival cards: it keeps its own copy of the cards and binds each row to
 * a recycled FestivalCardView, showing the top divider only on the first row.
 */
package app.adapter;

import app.util.ListUtilsKt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrazo.database.entity.FestivalDetailEntity.DisplayCard;

import ui.widget.FestivalCardView;

import java.util.ArrayList;
import java.util.List;

public class FestivalListAdapter extends BaseAdapter {
    public final Context context;
    public final List<DisplayCard> cards = new ArrayList<>();

    public FestivalListAdapter(Context context, List<DisplayCard> displayCards) {
        this.context = context;
        // A null list leaves the adapter empty; otherwise the entries are copied into the
        // adapter's own list, so later changes to the caller's list do not reach it.
        if (displayCards != null) {
            cards.clear();
            cards.addAll(displayCards);
        }
    }
    @Override
    public DisplayCard getItem(int position) {
        return ListUtilsKt.getOrNull(cards, position);
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(cards);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new FestivalCardView(context);
        }
        final FestivalCardView view = (FestivalCardView) convertView;
        // Position must lie inside the list, since cards.get is called directly.
        view.setContentData(cards.get(position));
        view.setTopDividerVisible(position == 0);
        return convertView;
    }
}
