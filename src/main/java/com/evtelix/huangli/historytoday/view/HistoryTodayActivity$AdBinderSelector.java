/*
 * One shared, stateless INSTANCE is handed to the history-today list adapter as the chooser it
 * consults for each rl ad item.
 */
package com.evtelix.huangli.historytoday.view;

import com.umeng.umzid.pro.ds;
import com.umeng.umzid.pro.gs;
import com.umeng.umzid.pro.kl;
import com.umeng.umzid.pro.ll;
import com.umeng.umzid.pro.rl;

// Picks the binder for an ad item from its type
final class HistoryTodayActivity$AdBinderSelector<T> implements ds<rl> {
    public static final HistoryTodayActivity$AdBinderSelector INSTANCE = new HistoryTodayActivity$AdBinderSelector<>();

    HistoryTodayActivity$AdBinderSelector() {
    }

    @Override
    public final Class<? extends gs<rl, ?, ?>> a(rl adFeedModel) {
        // Only an a() result of exactly 2 selects ll; every other value falls back to kl.
        return adFeedModel.a() == 2 ? ll.class : kl.class;
    }
}
