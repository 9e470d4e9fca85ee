/*
 * Lists plain city names in item_city rows, recycling views with a LocationViewHolder kept as the
 * tag. Each bind sets the name and shows the location icon only when the name equals one fixed
 * string literal. Otherwise the icon is hidden, so a recycled row never keeps a stale icon.
 */
package app.citypicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelix.calendar.R;

import app.util.ListUtilsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市名称列表适配器，“定位”项显示定位图标
 */
public class LocationCityAdapter extends BaseAdapter {

    public final Context context;

    /**
     * Held as given, not copied; a null argument leaves this empty list in place.
     */
    public List<String> items = new ArrayList<>();

    public LocationCityAdapter(Context context,List<String> result) {
        this.context = context;
        if (result != null) {
            this.items = result;
        }
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(items);
    }

    @Override
    public String getItem(int position) {
        return ListUtilsKt.getOrNull(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list and refreshes the view; a null list is ignored and triggers no refresh.
     */
    public void setItems(List<String> items) {
        if(items != null){
            this.items = items;
            notifyDataSetChanged();
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder ;

        if(convertView == null){
            //没有可重用的convertView，则加载布局进行绑定
            convertView = View.inflate(context, R.layout.item_city,null);
            //ViewHolder相当于ConvertView的标记，通过View.setTag()方法可以把ViewHolder对象标记为convertView
            holder = new LocationViewHolder();

            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.locationIcon = convertView.findViewById(R.id.iv_location);
            //为了避免多次加载布局，显示效率不高的问题，因此有了ConvertView优化重用方法，ViewHolder优化findViewById()方法，两者结合使控件的显示更加高效
            convertView.setTag(holder);
        }else{
            holder = (LocationViewHolder) convertView.getTag();
        }

        //添加属性 - 对具体位置的某一项进行不同的操作
        String cityName = items.get(position);
        holder.nameView.setText(cityName);
        // The GONE branch matters because a recycled row may have shown the icon for its previous
        // position.
        if("\u5b9a\u4f4d".equals(cityName)){
            holder.locationIcon.setVisibility(View.VISIBLE);
        }else{
            holder.locationIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class LocationViewHolder {
        public TextView nameView;
        public View locationIcon;
    }

}
