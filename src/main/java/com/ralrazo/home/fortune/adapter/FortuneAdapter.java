/*
 * RecyclerView adapter that shows a mixed list of fortune cards and feed ads. Each item's class
 * picks a view type, and that type picks both the holder built in onCreateViewHolder and the cast
 * used in onBindViewHolder. Ad items with 2 pages use type 10 and the top ad fields. Ad items with
 * 1 page use type 11 and the bottom ad fields. Callbacks from the ad view record where each ad
 * appeared and whether it was closed.
 */
package com.ralrazo.home.fortune.adapter;

import app.fortune.model.FortuneDetail;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evtelix.huangli.ad.AdFeedView;
import com.ralrazo.home.base.binder.BaseAdFeedBinder;
import com.ralrazo.home.fortune.holder.FortuneGradeChartViewHolder;
import com.ralrazo.home.fortune.holder.FortuneGradeViewHolder;
import com.ralrazo.home.fortune.holder.FortuneLuckViewHolder;
import com.ralrazo.home.fortune.holder.FortuneWholeViewHolder;
import com.ralrazo.http.entity.tab.fortune.FortuneGrade;
import com.ralrazo.http.entity.tab.fortune.FortuneLuck;
import com.ralrazo.http.entity.tab.fortune.FortuneWhole;
import com.evtelix.calendar.R;

import ad.feed.AdFeedParams;

import java.util.List;

public class FortuneAdapter extends RecyclerView.Adapter {
    public List<Object> items;
    /**
     * Set to -1 before binding, and set to the adapter position when the ad reports it is shown.
     */
    public int bottomAdPosition = -1;
    public int topAdPosition = -1;
    /**
     * Set true when the bottom ad reports closed. After that, later binds of type 11 return
     * without binding and leave bottomAdPosition unchanged.
     */
    public boolean bottomAdShown = false;
    public boolean topAdShown = false;

    public FortuneAdapter(List<Object> items) {
        this.items = items;
    }

    public int getTopAdPosition() {
        return topAdPosition;
    }

    public int getBottomAdPosition() {
        return bottomAdPosition;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of these checks matters only if an item is an instance of more than one of
        // these classes. Ad items with a page count other than 1 or 2, and unknown items, fall
        // through to the default type.
        if (items != null && position >= 0 && position < items.size()) {
            Object object = items.get(position);
            if (object instanceof FortuneWhole) {
                return 1;
            } else if (object instanceof FortuneGrade) {
                return 2;
            } else if (object instanceof FortuneDetail) {
                return 3;
            } else if (object instanceof FortuneLuck) {
                return 4;
            } else if (object instanceof AdFeedParams) {
                int pages = ((AdFeedParams) object).getPages();
                if (pages == 2) {
                    return 10;
                } else if (pages == 1) {
                    return 11;
                }
            }
        }
        // The default type is handled by the default branch of onCreateViewHolder, which makes a
        // FortuneWholeViewHolder. onBindViewHolder has no case for it, so such a row is created
        // but never bound.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null || items == null || position < 0 || position >= items.size()) {
            return;
        }
        // The type is worked out again from the position, so each cast below matches the holder
        // that onCreateViewHolder built for the same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                ((FortuneWholeViewHolder) holder).bind(items.get(position));
                break;
            case 2:
                ((FortuneGradeViewHolder) holder).bind(items.get(position));
                break;
            case 3:
                ((FortuneGradeChartViewHolder) holder).bind(items.get(position));
                break;
            case 4:
                ((FortuneLuckViewHolder) holder).bind(items.get(position));
                break;
            case 10:
            case 11:
                bindAdFeed((BaseAdFeedBinder.AdFeedViewHolder) holder, position, viewType);
                break;
        }
    }

    public final void bindAdFeed(BaseAdFeedBinder.AdFeedViewHolder holder, final int position, final int type) {
        // A closed ad of either slot is never rebound. An ad that has not been closed has its
        // position cleared until onAdShown reports it again.
        if (type == 11) {
            if (this.bottomAdShown) {
                return;
            } else {
                bottomAdPosition = -1;
            }
        } else if (type == 10) {
            if (this.topAdShown) {
                return;
            } else {
                topAdPosition = -1;
            }
        }
        BaseAdFeedBinder.Companion.bindAdView(holder, items.get(position), new AdFeedView.AdFeedListener() {
            @Override
            public void onAdClosed() {
                if (type == 11) {
                    bottomAdShown = true;
                } else if (type == 10) {
                    topAdShown = true;
                }
            }

            @Override
            public void onAdShown() {
                if (type == 11) {
                    // Captures the position bound at this moment. If items move afterwards, the
                    // stored value is not updated.
                    bottomAdPosition = position;
                } else if (type == 10) {
                    topAdPosition = position;
                }
            }

            @Override
            public void onAdClicked() {

            }
        }, 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            // Types 1 and 0 both reach the default branch.
            case 2:
                return new FortuneGradeViewHolder(inflater.inflate(R.layout.card_fortune_grade, parent, false));
            case 3:
                return new FortuneGradeChartViewHolder(inflater.inflate(R.layout.card_fortune_grade_chart, parent, false));
            case 4:
                return new FortuneLuckViewHolder(inflater.inflate(R.layout.card_fortune_luck, parent, false));
            case 10:
            case 11:
                return BaseAdFeedBinder.Companion.createViewHolder(parent);
            default:
                return new FortuneWholeViewHolder(inflater.inflate(R.layout.card_fortune_whole, parent, false));
        }
    }
}
