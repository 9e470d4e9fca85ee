package com.ralrazo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrazo.app.AppStartUp;
import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.database.entity.DreamEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import appbase.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DreamDbHelperTest {

    @Before
    public void setUp() throws Exception {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        AppStartUp.await(RuntimeEnvironment.getApplication());
        // Each test has its own files: drop the handles that a previous test opened.
        Field instance = DreamDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DreamDatabase open = (DreamDatabase) instance.get(null);
        if (open != null) {
            open.close();
        }
        instance.set(null, null);
        DreamDbHelper.currentDatabase = null;
        // As the application does at start: the bundled dream_db.zip is unpacked.
        DreamDbHelper.upgradeDatabaseIfNeeded();
    }

    @Test
    public void searchFindsATitleOrNothing() {
        List<DreamEntity> found = DreamDbHelper.searchDreams("老虎", 50);
        assertEquals(1, found.size());
        assertEquals("梦见老虎", found.get(0).getName());
        assertTrue(DreamDbHelper.searchDreams("飞机", 50).isEmpty());
        assertEquals(1, DreamDbHelper.getDataVersion());
    }

    @Test
    public void aCategoryListsItsSubCategoriesAndDreams() {
        List<DreamCategoryEntity> tops = DreamDbHelper.getAllCategories();
        assertEquals("人物", tops.get(0).getName());
        DreamCategoryEntity animals = DreamDbHelper.getCategoryById(4);
        List<String> subNames = new ArrayList<>();
        for (DreamCategoryEntity sub : DreamDbHelper.getCategoriesByParent(animals.getId())) {
            subNames.add(sub.getName());
        }
        assertEquals(List.of("飞禽", "走兽"), subNames);
        List<String> dreamNames = new ArrayList<>();
        for (DreamEntity dream : DreamDbHelper.getDreamsByCategory(animals.getId())) {
            dreamNames.add(dream.getName());
        }
        assertEquals(List.of("梦见喜鹊", "梦见老虎", "梦见蛇"), dreamNames);
        // A sub-category's dreams, as the category screen lists them.
        List<String> beasts = new ArrayList<>();
        for (DreamEntity dream : DreamDbHelper.getDreamsByCategory(6)) {
            beasts.add(dream.getName());
        }
        assertEquals(List.of("梦见老虎", "梦见蛇"), beasts);
        assertEquals(1, DreamDbHelper.getDreamsByCategoryFiltered(4, true).size());
        assertNull(DreamDbHelper.getCategoryById(0));
    }

    @Test
    public void aDreamsDetailHasItsSimilarDreams() {
        DreamEntity tiger = DreamDbHelper.getDreamById(5);
        assertTrue(tiger.getContent().startsWith("梦见老虎"));
        List<DreamEntity> similar = DreamDbHelper.getDreamsByIds(tiger.getSimilarDreamId(), 10);
        List<Integer> ids = new ArrayList<>();
        for (DreamEntity dream : similar) {
            ids.add(dream.getId());
        }
        assertEquals(List.of(4, 6), ids);
    }
}
