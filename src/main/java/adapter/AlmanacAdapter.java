/*
 * Feeds the term-meaning list with two row kinds: any item that is not an AlmanacCard becomes a
 * HuangliYiJiTransView, filled when the item is a list of AlmanacEntry, and each AlmanacCard
 * becomes an inflated card row. getItemViewType and getView make the same instanceof test, so a
 * recycled view handed back by the list is always of the kind the row needs. The items list is the
 * caller's own reference, kept as given.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.view.HuangliYiJiTransView;

import java.util.List;

import almanac.AlmanacCard;
import almanac.AlmanacEntry;

/**
 * Rows of the term-meaning screen: a list of AlmanacEntry is the yi/ji row, an AlmanacCard is one
 * card with its title, what the term is, the day's word and its meaning.
 */
public class AlmanacAdapter extends BaseAdapter {
    private static final int TYPE_YIJI = 0;
    private static final int TYPE_CARD = 1;

    private final Context context;
    private final List<Object> items;

    public AlmanacAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getItem for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants; the list keeps a separate recycle pool for each type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof AlmanacCard ? TYPE_CARD : TYPE_YIJI;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof AlmanacCard)) {
            // A recycled view is reused only when it is already the yi/ji view; otherwise a new
            // one is built.
            HuangliYiJiTransView view = convertView instanceof HuangliYiJiTransView
                    ? (HuangliYiJiTransView) convertView : new HuangliYiJiTransView(context);
            // An item that is neither a card nor a list is handed on as null.
            view.setItems(item instanceof List ? (List<AlmanacEntry>) item : null);
            return view;
        }
        // The view type guarantees that a recycled view here was inflated from the card layout, so
        // it is reused without a check.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_almanac_card, parent, false);
        AlmanacCard card = (AlmanacCard) item;
        ((TextView) view.findViewById(R.id.tv_almanac_title)).setText(card.getTitle());
        setText(view, R.id.tv_almanac_desc, card.getDesc());
        setText(view, R.id.tv_almanac_word, card.getWord());
        setText(view, R.id.tv_almanac_explain, card.getExplain());
        setText(view, R.id.tv_almanac_second_word, card.getSecondWord());
        setText(view, R.id.tv_almanac_second_explain, card.getSecondExplain());
        return view;
    }

    /**
     * Null or empty text hides its view, so a card without a second word shows no blank line.
     * Visibility is set on every bind because a reused row may still carry the previous card's
     * state. The title skips this and always stays visible.
     */
    private static void setText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
