package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the Baidu content SDK's feed item (com.baidu.mobads.sdk.api.IBasicCPUData), which no registry
 * serves: the members the news-feed binders read. CpuFeedLoader delivers them, a page at a time.
 */
public interface IBasicCPUData {
    interface CpuNativeStatusCB {
        void onAdDownloadWindowShow();

        void onPermissionShow();

        void onPermissionClose();

        void onPrivacyClick();

        void onPrivacyLpClose();

        void onNotifyPerformance(String event);

        void onAdStatusChanged(String appPackageName, int progress);
    }

    /** "news", "video" or "ad". */
    String getType();

    String getTitle();

    String getAuthor();

    String getBrandName();

    String getIconUrl();

    String getThumbUrl();

    List<String> getImageUrls();

    List<String> getSmallImageUrls();

    int getCommentCounts();

    int getPlayCounts();

    int getDuration();

    String getUpdateTime();

    void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                    CpuNativeStatusCB callback);
}
