package tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Tab pages are added under their class name as tag.
 */
public class TabHelper {

    public static String tagOf(Class<?> cls) {
        return cls.getName();
    }

    @SuppressWarnings("unchecked")
    public static <T extends TabPage> T findFragment(FragmentManager manager, Class<T> cls) {
        Fragment fragment = manager.findFragmentByTag(tagOf(cls));
        return cls.isInstance(fragment) ? (T) fragment : null;
    }
}
