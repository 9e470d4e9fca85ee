/*
 * Shows each dream category as a text cell built by DreamGridAdapter.newCell, with the category's
 * icon drawn above its name. The adapter keeps its own copy of the list given to it, so later
 * changes to the caller's list are not seen until setData is called again. SecondCategoryAdapter
 * reuses this list handling and binds its cells differently.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrazo.database.entity.DreamCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the top dream categories: each cell shows the category's icon above its name.
 */
public class CategoryAdapter extends BaseAdapter {
    public final Context context;
    public final List<DreamCategoryEntity> categories = new ArrayList<>();

    public CategoryAdapter(Context context, List<DreamCategoryEntity> categories) {
        this.context = context;
        setData(categories);
    }

    /**
     * Clearing first and then copying means a null list leaves the grid empty.
     * notifyDataSetChanged redraws the grid with the new content.
     */
    public void setData(List<DreamCategoryEntity> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public DreamCategoryEntity getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entity's id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView can be reused, because every cell this adapter makes is one.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : DreamGridAdapter.newCell(context);
        DreamCategoryEntity category = getItem(position);
        cell.setText(category.getName());
        int icon = category.getIconResourceId();
        // The icon is a resource id drawn above the text. A value of 0 sets no drawable, so the
        // cell shows the name alone.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return cell;
    }
}
