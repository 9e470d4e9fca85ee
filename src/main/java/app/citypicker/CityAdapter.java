/*
 * Backs a list or grid of CityInfo entries, one row per entry showing the value of getCityZh. Rows
 * are inflated from item_city once and then recycled, with a CityViewHolder stored as the view tag
 * so that a rebind skips the findViewById lookup.
 */
package app.citypicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelix.calendar.R;

import app.util.ListUtilsKt;
import city.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表适配器
 */
public class CityAdapter extends BaseAdapter {

    public final Context context;

    /**
     * Starts as an empty list so the adapter still works when the constructor gets null. A
     * non-null argument replaces it and is held as given, not copied.
     */
    public List<CityInfo> cities = new ArrayList<>();

    public CityAdapter(Context context, List<CityInfo> result) {
        this.context = context;
        if (result != null) {
            this.cities = result;
        }
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(cities);
    }

    @Override
    public CityInfo getItem(int position) {
        return ListUtilsKt.getOrNull(cities, position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the city when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityViewHolder holder = null;

        if (convertView == null) {
            //没有可重用的convertView，则加载布局进行绑定
            convertView = View.inflate(context, R.layout.item_city, null);
            //ViewHolder相当于ConvertView的标记，通过View.setTag()方法可以把ViewHolder对象标记为convertView
            holder = new CityViewHolder();

            holder.nameView = convertView.findViewById(R.id.tv_name);

            //为了避免多次加载布局，显示效率不高的问题，因此有了ConvertView优化重用方法，ViewHolder优化findViewById()方法，两者结合使控件的显示更加高效
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        //添加属性 - 对具体位置的某一项进行不同的操作
        holder.nameView.setText(cities.get(position).getCityZh());

        return convertView;
    }

    public static class CityViewHolder {
        public TextView nameView;
    }

}
