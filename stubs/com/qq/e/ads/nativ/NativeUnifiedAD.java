package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlainAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent GDT ad SDK's native loader (com.qq.e.ads.nativ.NativeUnifiedAD), which no registry
 * serves. loadData answers on the main thread: an empty placement id fails through onNoAD, any other gets the one
 * plain ad.
 */
public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;
    private DownAPPConfirmPolicy policy;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
        this.policy = policy;
    }

    public void loadData(int count) {
        PlainAd.post(() -> {
            if (PlainAd.isBlank(posId)) {
                listener.onNoAD(new AdError(PlainAd.NO_CODE_ID, PlainAd.NO_CODE_ID_MSG));
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            ads.add(new NativeUnifiedADData());
            listener.onADLoaded(ads);
        });
    }
}
