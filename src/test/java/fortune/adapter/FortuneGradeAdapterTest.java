/*
 * Binds two fortune grades, parsed with Gson from the JSON shape the cached answer uses, to
 * FortuneGradeAdapter and reads back the rows it builds. The tag picks the row's title, the
 * analysis text becomes its description and the index sets the DonutProgress ring.
 */
package fortune.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrazo.home.fortune.view.DonutProgress;
import com.ralrazo.http.entity.tab.fortune.SubGrade;

import appbase.AppContextHolder;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FortuneGradeAdapterTest {

    @Before
    public void setUp() {
        // The Application that sets this is not in the manifest yet.
        AppContextHolder.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void gradesOfAnAnswerShowTheirAreaScoreAndAnalysis() {
        // Grades as the cached answer holds them: tags 0 money, 1 health, 2 work, 3 love.
        List<SubGrade> grades = new Gson().fromJson(
                "[{\"index\":82,\"tag\":2,\"analysis\":\"事业顺利\"},{\"index\":140,\"tag\":3,\"analysis\":\"桃花旺\"}]",
                new TypeToken<List<SubGrade>>() {}.getType());
        FortuneGradeAdapter adapter = new FortuneGradeAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(grades);

        // A null convert view asks for a new row, per the Adapter contract; the second call hands
        // this row back for reuse.
        View work = adapter.getView(0, null, null);
        assertEquals("事业", ((TextView) work.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("事业顺利", ((TextView) work.findViewById(R.id.tv_desc)).getText().toString());
        DonutProgress ring = work.findViewById(R.id.donut_progress);
        // A score of 82 lies within 0 to 100 and reaches the ring unchanged, unlike the 140 below,
        // which ends at 100.
        assertEquals(82f, ring.getProgress(), 0f);

        // A recycled row takes the next grade; a score above 100 fills the ring.
        View love = adapter.getView(1, work, null);
        // Tag 3 gives 爱情, replacing the 事业 title that the reused row had.
        assertEquals("爱情", ((TextView) love.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(100f, ((DonutProgress) love.findViewById(R.id.donut_progress)).getProgress(), 0f);
    }
}
