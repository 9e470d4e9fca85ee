/*
 * Covers two paths of the fortune tab. In the first, birth data saved through BirthdayReminder is
 * turned into request parameters. In the second, a JSON fortune answer parsed with Gson is split
 * into the rows the tab lists. setAllTags is called on the whole parsed answer before
 * buildFortuneItems, and the grade tags are checked only after that call. The daily list and the
 * week entry are built from the same day object, so the two item lists differ only in the index
 * passed to buildFortuneItems.
 */
package app.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evtelix.calendar.R;
import com.google.gson.Gson;
import com.ralrazo.http.entity.tab.FortuneTabEntity;
import com.ralrazo.http.entity.tab.fortune.FortuneEntity;
import com.ralrazo.http.entity.tab.fortune.FortuneGrade;
import com.ralrazo.http.entity.tab.fortune.FortuneLuck;
import com.ralrazo.http.entity.tab.fortune.FortuneWhole;

import app.birthday.BirthdayReminder;
import app.fortune.model.BirthInfo;
import app.fortune.model.FortuneDetail;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FortuneTabHelperTest {

    @Test
    public void storedBirthDataIsReadBackAsTheRequestsParameters() {
        BirthInfo info = new BirthInfo();
        info.setName("张三");
        info.setGender("female");
        info.setYear(1990);
        info.setMonth(3);
        info.setDay(7);
        BirthdayReminder.INSTANCE.saveUserInfo(info);

        // The parameters come from a load after the save, so the map reflects what was stored
        // rather than the BirthInfo object built above.
        HashMap<String, String> params = FortuneTabHelper.buildUserParams(BirthdayReminder.INSTANCE.loadUserInfo());

        assertEquals("张三", params.get("name"));
        assertEquals("female", params.get("gender"));
        // Year, month and day are joined as yyyyMMdd with zero padding: 1990, 3, 7 gives 19900307.
        assertEquals("19900307", params.get("bir"));
    }

    @Test
    public void aFortuneAnswerIsMappedToTheGradesAndLuckyItemsShown() {
        String day = "{\"whole\":{\"title\":\"综合运势\",\"index\":86,\"evaluation\":\"大吉\",\"analysis\":\"顺\"},"
                + "\"index\":{\"title\":\"分项运势\",\"money\":{\"index\":70},\"health\":{\"index\":80},"
                + "\"work\":{\"index\":90},\"love\":{\"index\":60}},"
                + "\"tips\":{\"title\":\"幸运提示\",\"color\":{\"title\":\"幸运颜色\",\"value\":\"红色\"},"
                + "\"number\":{\"title\":\"幸运数字\",\"value\":\"7\"}}}";
        // Two identical daily entries and one week entry; only daily[0] and the week are used
        // below.
        FortuneTabEntity answer = new Gson().fromJson(
                "{\"daily\":[" + day + "," + day + "],\"week\":" + day + "}", FortuneTabEntity.class);
        FortuneTabHelper.setAllTags(answer);

        List<Object> today = FortuneTabHelper.buildFortuneItems(answer.getDaily().get(0), 0);
        // A daily entry yields three rows: the whole summary, the grades and the lucky tips.
        assertEquals(3, today.size());
        assertEquals(86, ((FortuneWhole) today.get(0)).getIndex());
        FortuneGrade grade = (FortuneGrade) today.get(1);
        // Tags run 0 to 3 in the order money, health, work, love, as set by setAllTags.
        assertEquals(0, grade.getMoney().getTag());
        assertEquals(1, grade.getHealth().getTag());
        assertEquals(2, grade.getWork().getTag());
        assertEquals(3, grade.getLove().getTag());
        FortuneLuck luck = (FortuneLuck) today.get(2);
        assertEquals("红色", luck.getColor().getValue());
        // The icons are resource ids chosen per tip slot; the JSON carries only titles and values.
        assertEquals(R.drawable.fortune_luck_color, luck.getColor().getIconResId());
        assertEquals(R.drawable.fortune_luck_num, luck.getNumber().getIconResId());
        // The evaluation text picks the state icon, so 大吉 maps to fortune_state_dj.
        assertEquals(R.drawable.fortune_state_dj, FortuneTabHelper.getFortuneStateIcon("大吉"));

        // The week's grades become one detail: money, health, work, love in that order.
        FortuneEntity week = answer.getWeek();
        // With index 2 the second row is a FortuneDetail, and assertSame shows it holds the week's
        // own grade objects rather than copies.
        FortuneDetail detail = (FortuneDetail) FortuneTabHelper.buildFortuneItems(week, 2).get(1);
        assertSame(week.getIndex().getMoney(), detail.getFirstGrade());
        assertSame(week.getIndex().getLove(), detail.getFourthGrade());
    }
}
