package com.ralrazo.interpret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import almanac.AlmanacCard;
import almanac.AlmanacEntry;
import app.calendar.db.AlmanacDictionary;
import app.calendar.db.CalendarDbUtils;
import appbase.AppContextHolder;

/** Tapping a day's yi opens the term meanings: each act of the day with what it means, then a card a term. */
@RunWith(RobolectricTestRunner.class)
public class HuangLiInterpretActivityTest {

    @Test
    public void aDaysActsAreShownWithTheirMeanings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.context = context;
        AlmanacDictionary.initHuangliYiJi(CalendarDbUtils.getWritableDatabase(context));
        AlmanacDictionary.initHuangliTrans(context, CalendarDbUtils.getWritableDatabase(context));

        // As HuangLiDetailView.showInterpret opens it for 2024-02-10, a 满 day whose yi begins with 嫁娶.
        Intent intent = new Intent(context, HuangLiInterpretActivity.class);
        intent.putExtra("year", 2024);
        intent.putExtra("month", Calendar.FEBRUARY);
        intent.putExtra("day", 10);
        intent.putExtra("huangli_trans_pos", 0);
        HuangLiInterpretActivity activity = Robolectric.buildActivity(HuangLiInterpretActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (activity.listView.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListAdapter adapter = activity.listView.getAdapter();
        assertNotNull(adapter);

        // The yi/ji row, then the six cards of the side bar's sections.
        assertEquals(7, adapter.getCount());
        @SuppressWarnings("unchecked")
        List<AlmanacEntry> acts = (List<AlmanacEntry>) adapter.getItem(0);
        AlmanacEntry first = acts.get(0);
        assertEquals("yi", first.getType());
        assertEquals("嫁娶", first.getWord());
        assertEquals("男娶女嫁，举行结婚大典的吉日。", first.getExplain());
        assertEquals("ji", acts.get(acts.size() - 1).getType());
        // 冲煞, 五行, 星宿, 黄道吉日, 胎神 and 彭祖 each show their meaning; the last two parts also a second one.
        for (int i = 1; i < 7; i++) {
            AlmanacCard card = (AlmanacCard) adapter.getItem(i);
            assertNotNull(card.getTitle(), card.getExplain());
            if (i == 4 || i == 6) assertNotNull(card.getTitle(), card.getSecondExplain());
        }
    }
}
