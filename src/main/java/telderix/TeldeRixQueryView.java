/*
 * A scrollable panel of almanac activities in five categories, each shown as an icon, a title and
 * a grid of tappable items, which reports a tapped item to a listener. The constructor runs
 * initViews and then bindData. initViews inflates the layout and gives each grid an
 * ItemClickListener tagged with its category. bindData chooses the icon set from the auspicious
 * flag, fills the titles, and builds the item lists and adapters. A tap looks up the item text in
 * its category's list and passes it, with the flag, to the KeyClickedListener. loadAd adds a feed
 * ad in a rounded frame, and two flags stop duplicate requests.
 */
package telderix;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtelix.huangli.ad.AdFeedView;
import com.evtelix.huangli.view.MeasureGridView;
import com.evtelix.calendar.R;

import java.util.Arrays;
import java.util.List;

import telderix.LuckDayAdapter;
import analytics.Analytics;
import app.util.ListUtilsKt;
import app.util2.DensityUtils;
import calendar.almanac.AlmanacQuery;
import click.ClickThrottle;
import appbase.AppContextHolder;

public class TeldeRixQueryView extends ScrollView {
    /**
     * Used to inflate the layout and build the ad view, and checked for null before ads load and
     * before taps are handled.
     */
    public Context context;

    public ImageView hotIcon;
    public ImageView lifeIcon;
    public ImageView businessIcon;
    public ImageView buildIcon;
    public ImageView sacrificeIcon;
    public TextView hotText;
    public TextView lifeText;
    public TextView businessText;
    public TextView buildText;
    public TextView sacrificeText;
    public MeasureGridView hotGrid;
    public MeasureGridView lifeGrid;
    public MeasureGridView businessGrid;
    public MeasureGridView buildGrid;
    public MeasureGridView sacrificeGrid;
    /**
     * Filled by bindData with Arrays.asList, which gives a fixed-size view over each AlmanacQuery
     * array, so a grid position maps straight to the same index here.
     */
    public List<String> hotItems;
    public List<String> lifeItems;
    public List<String> businessItems;
    public List<String> buildItems;
    public List<String> sacrificeItems;

    /**
     * May be null, and the click handler checks for that.
     */
    public KeyClickedListener keyClickedListener;

    /**
     * adRequested is true while a request is in flight, and adShown becomes true after a load
     * succeeds. Either one makes loadAd return early. A failed load clears both, so a later call
     * can retry.
     */
    public boolean adRequested = false;
    public boolean adShown = false;

    // true shows the "yi" (suitable) variant, false the "ji" (avoid) variant
    public boolean auspicious = true;

    public TeldeRixQueryView(Context context, boolean auspicious) {
        super(context);
        init(context, auspicious);
    }

    /**
     * Both fields must be set before initViews and bindData run, because inflation reads
     * this.context and bindData reads auspicious.
     */
    public final void init(Context context, boolean auspicious) {
        this.context = context;
        this.auspicious = auspicious;

        initViews();
        bindData();
    }

    /**
     * Must run after initViews, since every view it touches is looked up there. Icons and strings
     * come from AppContextHolder's context, while the adapters use the view's own context.
     */
    public final void bindData() {
        if (auspicious) {
            hotIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_hot_yi));
            lifeIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_life_yi));
            businessIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_business_yi));
            buildIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_build_yi));
            sacrificeIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_sacrifice_yi));
        } else {
            hotIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_hot_ji));
            lifeIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_life_ji));
            businessIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_business_ji));
            buildIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_build_ji));
            sacrificeIcon.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.telderix_ic_sacrifice_ji));
        }

        hotText.setText(AppContextHolder.getContext().getString(R.string.telderix_hot));
        lifeText.setText(AppContextHolder.getContext().getString(R.string.telderix_life));
        businessText.setText(AppContextHolder.getContext().getString(R.string.telderix_business));
        buildText.setText(AppContextHolder.getContext().getString(R.string.telderix_build));
        sacrificeText.setText(AppContextHolder.getContext().getString(R.string.telderix_sacrifice));

        hotItems = Arrays.asList(AlmanacQuery.COMMON_ACTIVITIES);
        lifeItems = Arrays.asList(AlmanacQuery.LIFE_ACTIVITIES);
        businessItems = Arrays.asList(AlmanacQuery.BUSINESS_ACTIVITIES);
        buildItems = Arrays.asList(AlmanacQuery.BUILDING_ACTIVITIES);
        sacrificeItems = Arrays.asList(AlmanacQuery.RITUAL_ACTIVITIES);

        // Each adapter gets the same auspicious flag as the icons, so all five grids use one
        // variant.
        hotGrid.setAdapter(new LuckDayAdapter(getContext(), hotItems, auspicious));
        lifeGrid.setAdapter(new LuckDayAdapter(getContext(), lifeItems, auspicious));
        businessGrid.setAdapter(new LuckDayAdapter(getContext(), businessItems, auspicious));
        buildGrid.setAdapter(new LuckDayAdapter(getContext(), buildItems, auspicious));
        sacrificeGrid.setAdapter(new LuckDayAdapter(getContext(), sacrificeItems, auspicious));
    }

    public final void initViews() {
        // The layout is inflated with this as the root, so it is attached here. As a ScrollView,
        // this view accepts only one direct child, so the layout must have a single root.
        LayoutInflater.from(context).inflate(R.layout.view_telderix_query, this);
        setVerticalScrollBarEnabled(false);

        hotIcon = findViewById(R.id.iv_telderix_hot);
        lifeIcon = findViewById(R.id.iv_telderix_life);
        businessIcon = findViewById(R.id.iv_telderix_business);
        buildIcon = findViewById(R.id.iv_telderix_build);
        sacrificeIcon = findViewById(R.id.iv_telderix_sacrifice);
        hotText = findViewById(R.id.tv_telderix_hot);
        lifeText = findViewById(R.id.tv_telderix_life);
        businessText = findViewById(R.id.tv_telderix_business);
        buildText = findViewById(R.id.tv_telderix_build);
        sacrificeText = findViewById(R.id.tv_telderix_sacrifice);

        hotGrid = findViewById(R.id.gv_telderix_hot);
        // Each listener holds its category so that one listener class can pick the matching item
        // list when a tap comes in.
        hotGrid.setOnItemClickListener(new ItemClickListener(TeldeRixType.HOT));
        lifeGrid = findViewById(R.id.gv_telderix_life);
        lifeGrid.setOnItemClickListener(new ItemClickListener(TeldeRixType.LIFE));
        businessGrid = findViewById(R.id.gv_telderix_business);
        businessGrid.setOnItemClickListener(new ItemClickListener(TeldeRixType.BUSINESS));
        buildGrid = findViewById(R.id.gv_telderix_build);
        buildGrid.setOnItemClickListener(new ItemClickListener(TeldeRixType.BUILDING));
        sacrificeGrid = findViewById(R.id.gv_telderix_sacrifice);
        sacrificeGrid.setOnItemClickListener(new ItemClickListener(TeldeRixType.SACRIFICE));
    }

    public void loadAd() {
        if (context == null || adRequested || adShown) {
            return;
        }
        // Set before any asynchronous work, so a second call made before a callback arrives
        // returns at the guard.
        adRequested = true;
        final FrameLayout adFrame = findViewById(R.id.fl_mob_ad);
        final View divider = findViewById(R.id.view_mob_ad_divider);

        // Rounds the frame's outline with a 10dp corner radius. Without setClipToOutline(true),
        // the outline would not clip the ad's content.
        adFrame.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (outline != null) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dpToPx(10.0F));
                }
            }
        });
        adFrame.setClipToOutline(true);

        AdFeedView adView = new AdFeedView(context);
        adFrame.addView(adView);
        // ad width in dp: screen width minus 16dp
        adView.loadAd(new AdFeedView.AdFeedConfig(1311, "YOUR_AD_SLOT_ID", "YOUR_BACKUP_AD_SLOT_ID", null, DensityUtils.pxToDp(DensityUtils.getScreenWidth()) - 16.0F), null, new AdFeedView.FeedAdCallback() {
            @Override
            public void onFailed() {
                // On failure, the frame and divider are hidden and both flags are cleared, which
                // lets a later loadAd call request again.
                adRequested = false;
                adShown = false;
                adFrame.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded() {
                // On success, the in-flight flag is cleared and adShown is latched, so later
                // loadAd calls do nothing.
                adRequested = false;
                adShown = true;
                adFrame.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClosed() {
                // Closing only hides the views. adShown stays true, so this view will not request
                // another ad.
                adFrame.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        });
    }

    public enum TeldeRixType {
        HOT, LIFE, BUSINESS, BUILDING, SACRIFICE;

        /**
         * Returns a new array on each call, in the same order as the constants are declared.
         */
        public static TeldeRixType[] allTypes() {
            return new TeldeRixType[] {HOT, LIFE, BUSINESS, BUILDING, SACRIFICE};
        }
    }

    /**
     * A non-static inner class, so it reads the outer view's lists, context, auspicious flag and
     * listener at the moment of the tap.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        public final TeldeRixType type;

        public ItemClickListener(TeldeRixType type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tap is dropped when ClickThrottle.isFastClick() reports true, and also when the
            // context is missing. In those cases neither the listener nor analytics runs.
            if (context == null || ClickThrottle.isFastClick()) {
                return;
            }

            // key stays null if the type matches no case, and then the empty check below ends the
            // handler.
            String key = null;
            switch (type) {
                case HOT:
                    key = ListUtilsKt.getOrNull(hotItems, position);
                    break;
                case LIFE:
                    key = ListUtilsKt.getOrNull(lifeItems, position);
                    break;
                case BUSINESS:
                    key = ListUtilsKt.getOrNull(businessItems, position);
                    break;
                case BUILDING:
                    key = ListUtilsKt.getOrNull(buildItems, position);
                    break;
                case SACRIFICE:
                    key = ListUtilsKt.getOrNull(sacrificeItems, position);
                    break;
                default:
                    break;
            }

            // Both null and "" stop here, so nothing is reported for an out-of-range position.
            if (TextUtils.isEmpty(key)) {
                return;
            }

            if (keyClickedListener != null) {
                keyClickedListener.onKeyClicked(key, auspicious);
            }

            // The event is logged for every non-empty key, whether or not a listener is set.
            Analytics.onEvent("telderix_item_click");
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns off reporting but leaves analytics
     * running.
     */
    public void setKeyClickedListener(KeyClickedListener keyClickedListener) {
        this.keyClickedListener = keyClickedListener;
    }

    /**
     * Receives the tapped item's text and the panel's auspicious flag.
     */
    public interface KeyClickedListener {
        void onKeyClicked(String key, boolean auspicious);
    }
}
