package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu content SDK's feed video view (com.baidu.mobads.sdk.api.CpuVideoView), which no registry
 * serves: a plain blank frame that keeps the item it is given; the stand-in plays no video.
 */
public class CpuVideoView extends FrameLayout {
    private IBasicCPUData data;

    public CpuVideoView(Context context) {
        super(context);
    }

    public CpuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoConfig(IBasicCPUData data) {
        this.data = data;
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
    }
}
