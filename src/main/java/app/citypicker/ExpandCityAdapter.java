/*
 * Shows a province's cities as rows of three cells; a click on a cell opens a panel under that row
 * with a grid of the districts stored for that city. Only one row is open at a time.
 * selectedHolder records that row, and a click elsewhere first animates the old panel closed, then
 * binds and opens the new one. getView clears the selection when the open row's view is recycled
 * for another position. A tap on a district in the grid reaches the OnCitySelectedListener as a
 * CityInfo.
 */
package app.citypicker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evtelix.calendar.R;

import app.calendar.db.CityDatabase;
import app.util.ListUtilsKt;
import app.util2.DensityUtils;
import city.model.CityInfo;
import click.ClickCallback;
import click.ClickListenerWrapper;
import click.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

/**
 * 展开式城市列表展示
 *
 */

public class ExpandCityAdapter extends BaseAdapter {

    /**
     * Length of both the expand and the collapse animation, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 150;
    private static final float ANIMATION_START = 0.0F;
    /**
     * Same value as View.INVISIBLE, so a hidden arrow keeps its space in the row.
     */
    private static final int ARROW_HIDDEN = 4;
    /**
     * Same value as View.VISIBLE.
     */
    private static final int ARROW_VISIBLE = 0;
    /**
     * Cells per row; getCount divides by it and getItem multiplies by it.
     */
    private static final int COLUMN_COUNT = 3;
    private static final int COLUMN_LEFT = 0;
    private static final int COLUMN_MIDDLE = 1;
    private static final int COLUMN_RIGHT = 2;

    /**
     * Province passed with each clicked city name to the district lookup in bindDistricts.
     */
    public final String province;

    public final Context context;
    /**
     * City names in display order; index i lands in row i / 3, column i % 3. For example, index 7
     * is row 2, middle column.
     */
    public List<String> items = new ArrayList<>();

    /**
     * Holder of the one row whose panel is open, or null when none is. The click handler reads and
     * replaces it, and getView clears it.
     */
    public ExpandViewHolder selectedHolder;

    /**
     * May be null, in which case district taps are dropped.
     */
    public OnCitySelectedListener listener;

    public ExpandCityAdapter(Context context, List<String> result, String province) {
        this.context = context;
        this.province = province;
        if (result != null) {
            this.items = result;
        }
    }

    @Override
    public int getCount() {
        // Rows needed for all names, rounding up. For example, 7 names give 7 / 3 = 2 full rows
        // plus one row for the remainder of 1, so 3 rows; 6 names give exactly 2.
        int itemCount = items.size() / COLUMN_COUNT;
        if (items.size() % COLUMN_COUNT > 0) {
            return itemCount + 1;
        }
        return itemCount;
    }

    @Override
    public String getItem(int position) {
        // Returns only the row's left name, at index position * 3, not the whole row.
        return ListUtilsKt.getOrNull(items, position * COLUMN_COUNT);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExpandViewHolder holder;
        if (convertView == null) {
            //没有可重用的convertView，则加载布局进行绑定
            convertView = View.inflate(context, R.layout.item_expand_city, null);
            //ViewHolder相当于ConvertView的标记，通过View.setTag()方法可以把ViewHolder对象标记为convertView
            holder = new ExpandViewHolder();

            holder.leftView = convertView.findViewById(R.id.tv_city_left);
            holder.middleView = convertView.findViewById(R.id.tv_city_middle);
            holder.rightView = convertView.findViewById(R.id.tv_city_right);
            holder.expandContainer = convertView.findViewById(R.id.ll_expand_container);
            holder.arrowLeft = convertView.findViewById(R.id.iv_arrow_left);
            holder.arrowMiddle = convertView.findViewById(R.id.iv_arrwo_middle);
            holder.arrowRight = convertView.findViewById(R.id.iv_arrow_right);
            holder.districtGrid = convertView.findViewById(R.id.gv_expand_district);

            //为了避免多次加载布局，显示效率不高的问题，因此有了ConvertView优化重用方法，ViewHolder优化findViewById()方法，两者结合使控件的显示更加高效
            convertView.setTag(holder);
        } else {
            holder = (ExpandViewHolder) convertView.getTag();
            // A recycled view may carry the open panel. It now shows another position, so the
            // panel is hidden, the highlight removed and the selection cleared, and a later click
            // does not try to collapse it.
            if (holder == selectedHolder) {
                holder.expandContainer.setVisibility(View.GONE);
                resetBackground(holder);
                selectedHolder = null;
            }
        }

        //添加属性 - 对具体位置的某一项进行不同的操作
        bindRow(position, holder);
        // Listeners are rebound on every bind because each one captures the absolute index of its
        // cell for this position.
        bindClicks(position, holder);
        return convertView;
    }

    public final void bindRow(int position, ExpandViewHolder holder) {
        if (holder == null) return;

        // Absolute index of the row's left cell; the middle and right cells follow at +1 and +2.
        int firstIndex = position * 3;

        if (firstIndex < items.size()) {
            String city = items.get(firstIndex);
            holder.leftView.setVisibility(View.VISIBLE);
            // A null name shows as empty text.
            holder.leftView.setText(city == null ? "" : city);
        } else {
            // Cells past the end of the list become INVISIBLE rather than GONE, so the row keeps
            // three equal slots; with 7 names, row 2 shows only its left cell.
            holder.leftView.setVisibility(View.INVISIBLE);
        }

        int secondIndex = firstIndex + 1;
        if (secondIndex < items.size()) {
            String city = items.get(secondIndex);
            holder.middleView.setVisibility(View.VISIBLE);
            holder.middleView.setText(city == null ? "" : city);
        } else {
            holder.middleView.setVisibility(View.INVISIBLE);
        }

        int thirdIndex = firstIndex + 2;
        if (thirdIndex < items.size()) {
            String city = items.get(thirdIndex);
            holder.rightView.setVisibility(View.VISIBLE);
            holder.rightView.setText(city == null ? "" : city);
        } else {
            holder.rightView.setVisibility(View.INVISIBLE);
        }
    }

    public final void bindClicks(int position, ExpandViewHolder holder) {
        if (holder == null) return;

        int firstIndex = position * 3;
        if (firstIndex < items.size()) {
            // Only cells that hold a name get a new listener. Each DistrictClickListener carries
            // the absolute index, used to look up the name, and the column, used for the highlight
            // and the arrow.
            holder.leftView.setOnClickListener(new ClickListenerWrapper(new DistrictClickListener(holder, firstIndex, COLUMN_LEFT)));
        }
        int secondIndex = firstIndex + 1;
        if (secondIndex < items.size()) {
            holder.middleView.setOnClickListener(new ClickListenerWrapper(new DistrictClickListener(holder, secondIndex, COLUMN_MIDDLE)));
        }
        int thirdIndex = firstIndex + 2;
        if (thirdIndex < items.size()) {
            holder.rightView.setOnClickListener(new ClickListenerWrapper(new DistrictClickListener(holder, thirdIndex, COLUMN_RIGHT)));
        }
    }

    /**
     * Forwards a chosen district to the listener when one is set.
     */
    public final void notifySelected(CityInfo city) {
        if (listener != null) {
            listener.onCitySelected(city);
        }
    }

    /**
     * Puts the default selector drawable back on all three cells of the row.
     */
    public final void resetBackground(ExpandViewHolder holder) {
        if (holder == null) return;
        holder.leftView.setBackgroundResource(R.drawable.city_item_bg_selector);
        holder.middleView.setBackgroundResource(R.drawable.city_item_bg_selector);
        holder.rightView.setBackgroundResource(R.drawable.city_item_bg_selector);
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Click handler for one cell. It is bound to the row holder, the absolute list index and the
     * cell's column, and it also builds the district grid and the height animations.
     */
    public class DistrictClickListener implements ClickCallback {

        public final ExpandViewHolder holder;
        public final int position;
        public final int column;

        public DistrictClickListener(ExpandViewHolder holder, int position, int column) {
            this.holder = holder;
            this.position = position;
            this.column = column;
        }

        @Override
        public void onClick(View view) {
            // The catch below covers only code that runs during the click itself; the animation
            // end listener runs later, outside this try.
            try {
                // Ignores the click when the captured index does not fit the current list.
                if (position >= 0 && position < items.size()) {

                    // With a row already open, the new cell is highlighted at once, but its panel
                    // is bound and opened only after the old panel has animated closed.
                    if (selectedHolder != null) {
                        resetBackground(selectedHolder);
                        highlight(holder, column);

                        ValueAnimator collapse = createExpandAnimator(selectedHolder.expandContainer, false);
                        if (collapse != null) {
                            collapse.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The old row must be cleared before the new one is bound,
                                    // because both may be the same recycled holder. getView may
                                    // already have cleared it when the old row was recycled.
                                    if (selectedHolder != null) {
                                        // Hides the old panel once it has reached zero height; the
                                        // height the animation left on it stays at 0 until the
                                        // next expand animation sets it again.
                                        selectedHolder.expandContainer.setVisibility(View.GONE);
                                    }
                                    selectedHolder = null;
                                    String title = items.get(position);
                                    bindDistricts(title, column, holder);
                                    holder.expandContainer.setVisibility(View.VISIBLE);
                                    selectedHolder = holder;
                                    ValueAnimator expand = createExpandAnimator(holder.expandContainer, true);
                                    if (expand != null) {
                                        expand.start();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            collapse.start();
                        }
                    } else {
                        // No row is open: bind, show, highlight and record this row, then grow its
                        // panel from zero height.
                        String title = items.get(position);
                        bindDistricts(title, column, holder);
                        holder.expandContainer.setVisibility(View.VISIBLE);
                        highlight(holder, column);
                        selectedHolder = holder;
                        ValueAnimator expand = createExpandAnimator(holder.expandContainer, true);
                        if (expand != null) {
                            expand.start();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Shows the arrow under the clicked column and fills the grid with the districts whose
         * leader is the clicked city name. An empty name, or a column outside 0 to 2, only clears
         * the grid.
         */
        public final void bindDistricts(String leader, int column, ExpandViewHolder holder) {
            if (holder == null) return;
            if (TextUtils.isEmpty(leader) || column < COLUMN_LEFT || column >= COLUMN_COUNT) {
                holder.districtGrid.setAdapter(null);
                return;
            }

            if (column == COLUMN_LEFT) {
                holder.arrowLeft.setVisibility(View.VISIBLE);
                holder.arrowMiddle.setVisibility(ARROW_HIDDEN);
                holder.arrowRight.setVisibility(ARROW_HIDDEN);
            } else if (column == COLUMN_MIDDLE) {
                holder.arrowLeft.setVisibility(ARROW_HIDDEN);
                holder.arrowMiddle.setVisibility(ARROW_VISIBLE);
                holder.arrowRight.setVisibility(ARROW_HIDDEN);
            } else {
                holder.arrowLeft.setVisibility(ARROW_HIDDEN);
                holder.arrowMiddle.setVisibility(ARROW_HIDDEN);
                holder.arrowRight.setVisibility(ARROW_VISIBLE);
            }

            // Looks up by province and clicked name; a result with no entries leaves the grid
            // without an adapter.
            ArrayList<CityInfo> districts = CityDatabase.findCitiesByLeaderAndProvince(province, leader);
            if (ListUtilsKt.sizeOrZero(districts) > 0) {
                CityAdapter adapter = new CityAdapter(context, districts);
                holder.districtGrid.setAdapter(adapter);
                // Grid taps go to onDistrictClicked, which reads the tapped item back through the
                // grid's adapter.
                holder.districtGrid.setOnItemClickListener((parent, view, position, id) -> onDistrictClicked(parent, view, position, id));
                adapter.notifyDataSetChanged();
            } else {
                holder.districtGrid.setAdapter(null);
            }
        }

        private void onDistrictClicked(AdapterView parent, View view, int position, long id) {
            // Taps are dropped while ClickThrottle reports throttling.
            if (ClickThrottle.isThrottled()) return;
            try {
                Object citiesView = parent.getItemAtPosition(position);
                // Only CityInfo items are reported, and those are what the CityAdapter set on the
                // grid returns.
                if (citiesView instanceof CityInfo) {
                    CityInfo city = (CityInfo) citiesView;
                    notifySelected(city);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Builds an animator but does not start it; the animator scales the container height by a
         * fraction that goes from 0 to 1 on expand or from 1 to 0 on collapse, over 150 ms.
         * Returns null for a null container.
         */
        public final ValueAnimator createExpandAnimator(View container, boolean expand) {
            if (container == null) return null;
            // Measured once, when the animator is built, so every frame scales the same target.
            int targetHeight = DensityUtils.measureHeight(container);
            ValueAnimator animator;
            if (expand) {
                animator = ValueAnimator.ofFloat(ANIMATION_START, 1.0F).setDuration(ANIMATION_DURATION);
            } else {
                animator = ValueAnimator.ofFloat(1.0F, ANIMATION_START).setDuration(ANIMATION_DURATION);
            }
            animator.addUpdateListener(animation -> applyHeight(container, targetHeight, animation));
            return animator;
        }

        private void applyHeight(View container, int targetHeight, ValueAnimator animation) {
            if (animation == null) return;
            ViewGroup.LayoutParams params = container.getLayoutParams();
            if (params == null) return;
            float fraction = (float) animation.getAnimatedValue();
            // For example, a target of 300 px at fraction 0.5 gives a height of 150 px; the int
            // cast truncates any fraction of a pixel.
            int height = (int) (targetHeight * fraction);
            params.height = height;
            // Asks for a new layout pass so that the height change is applied.
            container.requestLayout();
        }
    }

    /**
     * Resets all three cells, then marks the cell in the given column with the selected drawable;
     * any other column value leaves the row without a highlight.
     */
    public final void highlight(ExpandViewHolder holder, int column) {
        if (holder == null) return;
        resetBackground(holder);
        View target = null;
        switch (column) {
            case COLUMN_LEFT:
                target = holder.leftView;
                break;
            case COLUMN_MIDDLE:
                target = holder.middleView;
                break;
            case COLUMN_RIGHT:
                target = holder.rightView;
                break;
        }
        if (target != null) {
            target.setBackgroundResource(R.drawable.city_item_bg_selected);
        }
    }

    /**
     * Views of one row, looked up once at inflation and kept as the view's tag.
     */
    public static class ExpandViewHolder {
        public TextView leftView;
        public TextView middleView;
        public TextView rightView;
        public View expandContainer;
        public View arrowLeft;
        public View arrowMiddle;
        public View arrowRight;
        public GridView districtGrid;
    }

    /**
     * Receives the district picked from an open grid.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(CityInfo city);
    }

}
