package tabconfig;

/**
 * The tab types the home screen can show: 0 calendar, 1 almanac, 2 weather, 3 fortune, 4 news feed
 * (HomeActivity.createFragment).
 */
public final class TabTypeValidator {

    private TabTypeValidator() {
    }

    public static boolean isValidType(int type) {
        return type >= 0 && type <= 4;
    }
}
