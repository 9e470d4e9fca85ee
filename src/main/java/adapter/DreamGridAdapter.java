/*
 * Shows dream names in a grid, one plain text cell per dream, from a private copy of the list it
 * is given. newCell is the shared cell factory that CategoryAdapter, SecondCategoryAdapter and the
 * subclasses of this adapter also use, so they all get the same size and colours. Subclasses
 * change only what a cell shows; DreamItemAdapter, for example, adds the dream's text.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;
import com.ralrazo.database.entity.DreamEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of dream names (the similar dreams of the detail screen); each cell is the dream's name.
 */
public class DreamGridAdapter extends BaseAdapter {
    public final Context context;
    public final List<DreamEntity> dreams = new ArrayList<>();

    public DreamGridAdapter(Context context, List<DreamEntity> dreams) {
        this.context = context;
        setData(dreams);
    }

    /**
     * A null list empties the grid. The copy keeps the grid unchanged when the caller later edits
     * its own list.
     */
    public void setData(List<DreamEntity> list) {
        dreams.clear();
        if (list != null) {
            dreams.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dreams.size();
    }

    @Override
    public DreamEntity getItem(int position) {
        return dreams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entity's id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TextView cells are reused, which are the only kind newCell makes.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : newCell(context);
        cell.setText(getItem(position).getName());
        return cell;
    }

    /** A centred one-line text cell in the dream colours. */
    static TextView newCell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        // Turns 10 dp into pixels, with the fraction dropped by the cast. For example, a density
        // of 2.0 gives 20 px and a density of 1.75 gives 17 px (17.5 truncated).
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setTextColor(ContextCompat.getColor(context, R.color.dream_item_text));
        // This is the unselected background. SecondCategoryAdapter sets the background again on
        // every bind to show its selected state.
        cell.setBackgroundColor(ContextCompat.getColor(context, R.color.dream_item_bg_normal));
        return cell;
    }
}
