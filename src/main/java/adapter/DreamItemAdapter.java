package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrazo.database.entity.DreamEntity;

import java.util.List;

/**
 * List of a category's dreams. In showContent mode (the dream encyclopedia) a row shows the
 * dream's text under its name, otherwise the name alone.
 */
public class DreamItemAdapter extends DreamGridAdapter {
    public boolean showContent;

    public DreamItemAdapter(Context context, boolean showContent) {
        super(context, null);
        this.showContent = showContent;
    }

    public DreamItemAdapter(Context context, List<DreamEntity> dreams) {
        super(context, dreams);
    }

    public void setDreams(List<DreamEntity> list, boolean showContent) {
        this.showContent = showContent;
        setData(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        DreamEntity dream = getItem(position);
        row.setSingleLine(!showContent);
        row.setText(showContent && dream.getContent() != null ? dream.getName() + "\n" + dream.getContent() : dream.getName());
        return row;
    }
}
