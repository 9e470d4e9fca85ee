/*
 * Draws sub-category cells showing only the name, with a background colour chosen on each bind by
 * the category's isSelect flag. Unlike the parent adapter, it sets no icon.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;
import com.ralrazo.database.entity.DreamCategoryEntity;

import java.util.List;

/**
 * Grid of a category's sub-categories; the selected one (isSelect) shows the pressed colour.
 */
public class SecondCategoryAdapter extends CategoryAdapter {
    public SecondCategoryAdapter(Context context, List<DreamCategoryEntity> categories) {
        super(context, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : DreamGridAdapter.newCell(context);
        DreamCategoryEntity category = getItem(position);
        cell.setText(category.getName());
        // Both states are set explicitly, because a recycled cell may still show the other state's
        // colour.
        cell.setBackgroundColor(ContextCompat.getColor(context,
            category.isSelect() ? R.color.dream_item_bg_pressed : R.color.dream_item_bg_normal));
        return cell;
    }
}
