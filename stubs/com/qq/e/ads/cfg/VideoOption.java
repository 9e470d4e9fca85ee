package com.qq.e.ads.cfg;

/** Stand-in for the Tencent GDT ad SDK's video settings (com.qq.e.ads.cfg.VideoOption), which no registry serves: keeps what the builder is given. */
public final class VideoOption {
    boolean autoPlayMuted;
    int autoPlayPolicy;
    boolean needCoverImage;
    boolean needProgressBar;
    boolean enableDetailPage;
    boolean enableUserControl;
    boolean detailPageMuted;

    private VideoOption() {
    }

    public static final class Builder {
        private final VideoOption option = new VideoOption();

        public Builder setAutoPlayMuted(boolean muted) {
            option.autoPlayMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            option.autoPlayPolicy = policy;
            return this;
        }

        public Builder setNeedCoverImage(boolean need) {
            option.needCoverImage = need;
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            option.needProgressBar = need;
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            option.enableDetailPage = enable;
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            option.enableUserControl = enable;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            option.detailPageMuted = muted;
            return this;
        }

        public VideoOption build() {
            return option;
        }
    }
}
