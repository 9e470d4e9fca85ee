package tabconfig;

import androidx.fragment.app.Fragment;

import com.evtelix.http.bean.VerData;
import com.ralrazo.home.tab.entity.TabEntity;
import com.ralrazo.home.view.HomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cache.VersionedJsonCache;
import app.util2.JsonParser;

/**
 * The home screen's tabs: the list that the startup config last sent (kept under cache_key_tab_data, whose
 * version the next StartSwitch request reports), or the five built-in tabs until one has come. Tabs are
 * ordered by pos; the first one is the home tab.
 */
public final class TabConfig {

    private static final String KEY_TAB_DATA = "cache_key_tab_data";

    private static List<TabEntity> tabs;

    private TabConfig() {
    }

    public static synchronized List<TabEntity> getTabs() {
        if (tabs == null) {
            tabs = sorted(VersionedJsonCache.INSTANCE.getList(KEY_TAB_DATA, TabEntity.class));
            if (tabs.isEmpty()) {
                tabs = defaultTabs();
            }
        }
        return tabs;
    }

    /** The type of the home tab, where the home screen starts and where back leads. */
    public static int getDefaultIndicator() {
        List<TabEntity> list = getTabs();
        return list.isEmpty() ? 0 : list.get(0).getType();
    }

    /** The tab that HomeActivity.selectTab switches away from: the home tab. */
    public static int getSavedIndicator() {
        return getDefaultIndicator();
    }

    public static boolean isHomeTab(Fragment fragment) {
        return fragment != null && fragment.getActivity() instanceof HomeActivity
                && ((HomeActivity) fragment.getActivity()).obtainCachedFragment(getDefaultIndicator()) == fragment;
    }

    /**
     * Keeps a tab list that the server sent (it sends one only when its version is newer than the kept one)
     * and tells whether it differs from the tabs in use.
     */
    public static synchronized boolean hasTabChanged(VerData<List<TabEntity>> config) {
        if (config == null || config.getData() == null || config.getData().isEmpty()) {
            return false;
        }
        boolean changed = !JsonParser.toJson(sorted(config.getData())).equals(JsonParser.toJson(getTabs()));
        VersionedJsonCache.INSTANCE.putJson(KEY_TAB_DATA, config);
        return changed;
    }

    /** The next getTabs reads the kept list again. */
    public static synchronized void refreshTabs() {
        tabs = null;
    }

    public static synchronized void clear() {
        tabs = null;
    }

    private static List<TabEntity> sorted(List<TabEntity> list) {
        List<TabEntity> result = new ArrayList<>();
        if (list != null) {
            for (TabEntity tab : list) {
                if (tab != null) {
                    result.add(tab);
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    private static List<TabEntity> defaultTabs() {
        String[] titles = {"日历", "黄历", "天气", "运势", "资讯"};
        String[] events = {"tab_calendar", "tab_huangli", "tab_weather", "tab_fortune", "tab_news"};
        List<TabEntity> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            TabEntity tab = new TabEntity();
            tab.setTitle(titles[i]);
            tab.setType(i);
            tab.setPos(i);
            tab.setStatisticEvent(events[i]);
            list.add(tab);
        }
        return list;
    }
}
