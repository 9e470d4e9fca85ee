/*
 * Every test reads through DreamDbHelper's static queries on the bundled dream data: title search,
 * top categories and their sub-categories, the dreams of a category, one dream and its similar
 * dreams, and an update zip installed as version 2. setUp first waits for the app's start-up
 * thread. It then closes and clears the DreamDatabase singleton by reflection, clears
 * DreamDbHelper.currentDatabase, and only then calls upgradeDatabaseIfNeeded.
 */
package com.ralrazo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ralrazo.app.AppStartUp;
import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.database.entity.DreamEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.util2.Md5Utils;
import app.util2.ZipUtils;
import appbase.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DreamDbHelperTest {

    @Before
    public void setUp() throws Exception {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        // await returns once EventDealService has started, or after 60 seconds. Without it the
        // start-up thread could still be using the databases while this method resets them.
        AppStartUp.await(RuntimeEnvironment.getApplication());
        // Each test has its own files: drop the handles that a previous test opened.
        Field instance = DreamDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DreamDatabase open = (DreamDatabase) instance.get(null);
        if (open != null) {
            open.close();
        }
        instance.set(null, null);
        // Both the singleton and the helper's cached database are cleared, so this test's queries
        // are not left with a closed DreamDatabase or a previous test's database object.
        DreamDbHelper.currentDatabase = null;
        // As the application does at start: the bundled dream_db.zip is unpacked.
        DreamDbHelper.upgradeDatabaseIfNeeded();
    }

    @Test
    public void searchFindsATitleOrNothing() {
        // A limit of 50 is far above what matches here: exactly one title has the word, and the
        // second word matches none.
        List<DreamEntity> found = DreamDbHelper.searchDreams("老虎", 50);
        assertEquals(1, found.size());
        assertEquals("梦见老虎", found.get(0).getName());
        assertTrue(DreamDbHelper.searchDreams("飞机", 50).isEmpty());
        // The bundled file reports data version 1, which the update test later raises to 2.
        assertEquals(1, DreamDbHelper.getDataVersion());
    }

    @Test
    public void aCategoryListsItsSubCategoriesAndDreams() {
        List<DreamCategoryEntity> tops = DreamDbHelper.getAllCategories();
        assertEquals("人物", tops.get(0).getName());
        // Id 4 is a top category with two sub-categories. Its own list has three dreams.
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
        // Sub-category 6 lists two of the parent's three dreams, in the same order as the parent's
        // list.
        for (DreamEntity dream : DreamDbHelper.getDreamsByCategory(6)) {
            beasts.add(dream.getName());
        }
        assertEquals(List.of("梦见老虎", "梦见蛇"), beasts);
        // With true, the filtered query keeps one of category 4's three dreams.
        assertEquals(1, DreamDbHelper.getDreamsByCategoryFiltered(4, true).size());
        // An id that matches no row gives null, not an exception.
        assertNull(DreamDbHelper.getCategoryById(0));
    }

    @Test
    public void aDreamsDetailHasItsSimilarDreams() {
        DreamEntity tiger = DreamDbHelper.getDreamById(5);
        assertTrue(tiger.getContent().startsWith("梦见老虎"));
        // Dream 5's similar-dream ids resolve to dreams 4 and 6, in that order. The limit of 10
        // leaves both in.
        List<DreamEntity> similar = DreamDbHelper.getDreamsByIds(tiger.getSimilarDreamId(), 10);
        List<Integer> ids = new ArrayList<>();
        for (DreamEntity dream : similar) {
            ids.add(dream.getId());
        }
        assertEquals(List.of(4, 6), ids);
    }

    @Test
    public void anUpdateInstalledWhileTheDreamsAreOpenIsWhatTheyReadNext() throws Exception {
        // Dream 5 is read once first, so the old database is open when the update is installed.
        assertEquals("梦见老虎", DreamDbHelper.getDreamById(5).getName());

        // The update as the server sends it: a zipped dream.db, here the bundled one with a dream renamed.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dream_update");
        ZipUtils.unzipAsset("dream_db.zip", folder.getPath(), true);
        File changed = new File(folder, "dream.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(changed.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only dream 5's name changes, so reading it afterwards shows which file answered.
        db.execSQL("UPDATE dreams SET name = ? WHERE id = ?", new Object[]{"梦见狮子", 5});
        db.close();
        File zip = new File(folder, "dream_update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry is named dream.db, the same name unzipAsset produced from the bundled zip.
            out.putNextEntry(new ZipEntry("dream.db"));
            Files.copy(changed.toPath(), out);
        }
        // Passes version 2 and the zip's own MD5. Afterwards the version reads 2, and the next
        // read of dream 5 returns the new name without the test reopening anything.
        DreamDbHelper.installDatabaseFile(zip.getPath(), 2, Md5Utils.getFileMd5(zip));

        assertEquals(2, DreamDbHelper.getDataVersion());
        assertEquals("梦见狮子", DreamDbHelper.getDreamById(5).getName());
    }
}
