package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu content SDK's native feed loader, which no registry serves. load(channel, page) answers
 * on the main thread with a page of PAGE_SIZE plain items built from the request (the channel id and page number
 * in the titles; news with no, one, one large or three images, videos and ads in turn), or, for an empty app sid
 * or a page below 1, through onError. Images point at one small local asset; a tap on an item's click views
 * reports a "CLICK" performance event. It opens no landing page and fetches nothing.
 */
public class CpuFeedLoader {
    public interface Listener {
        void onLoaded(List<IBasicCPUData> items);

        void onError(String message, int code);
    }

    public static final int PAGE_SIZE = 10;
    static final String IMAGE_URL = "file:///android_asset/infoflow_image.png";

    private final String appsid;
    private Listener listener;

    public CpuFeedLoader(Context context, String appsid, Listener listener) {
        this.appsid = appsid;
        this.listener = listener;
    }

    public void load(final int channelId, final int page) {
        PlainAd.post(() -> {
            Listener l = listener;
            if (l == null) {
                return;
            }
            if (PlainAd.isBlank(appsid)) {
                l.onError(PlainAd.NO_CODE_ID_MSG, 1001);
                return;
            }
            if (page < 1) {
                l.onError("page must be 1 or more", 1002);
                return;
            }
            List<IBasicCPUData> items = new ArrayList<>();
            for (int i = 0; i < PAGE_SIZE; i++) {
                items.add(new Item(channelId, page, i));
            }
            l.onLoaded(items);
        });
    }

    /** Drops the listener: answers still on their way are not delivered. */
    public void cancel() {
        listener = null;
    }

    private static final class Item implements IBasicCPUData {
        private final String type;
        private final String title;
        private final int index;
        private final int style;

        Item(int channelId, int page, int position) {
            index = (page - 1) * PAGE_SIZE + position;
            style = index % 6;
            type = style == 4 ? "video" : style == 5 ? "ad" : "news";
            title = "频道" + channelId + " 第" + page + "页 第" + (position + 1) + "条"
                    + (style == 5 ? PlainAd.TITLE : "");
        }

        private static List<String> images(int count) {
            return new ArrayList<>(Collections.nCopies(count, IMAGE_URL));
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getAuthor() {
            return "本地内容";
        }

        @Override
        public String getBrandName() {
            return style == 5 ? PlainAd.DESC : null;
        }

        /** Every other ad carries an icon. */
        @Override
        public String getIconUrl() {
            return style == 5 && index % 12 == 5 ? IMAGE_URL : null;
        }

        @Override
        public String getThumbUrl() {
            return style == 4 ? IMAGE_URL : null;
        }

        /** The large image: one for style 3 and for ads. */
        @Override
        public List<String> getImageUrls() {
            return images(style == 3 || style == 5 ? 1 : 0);
        }

        /** Three small images for style 1, one for style 2. */
        @Override
        public List<String> getSmallImageUrls() {
            return images(style == 1 ? 3 : style == 2 ? 1 : 0);
        }

        @Override
        public int getCommentCounts() {
            return index * 3;
        }

        @Override
        public int getPlayCounts() {
            return style == 4 ? 1000 + index * 250 : 0;
        }

        @Override
        public int getDuration() {
            return style == 4 ? 60 + index : 0;
        }

        @Override
        public String getUpdateTime() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis() - index * 60_000L));
        }

        @Override
        public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                               final CpuNativeStatusCB callback) {
            if (clickViews == null) {
                return;
            }
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (callback != null) {
                        callback.onNotifyPerformance("CLICK");
                    }
                });
            }
        }
    }
}
