package tabanim;

/**
 * The animations a tab page uses when it enters and leaves (anim resource ids, 0 for none).
 */
public class TabAnimator {
    public int enter;
    public int exit;
    public int popEnter;
    public int popExit;

    public TabAnimator() {
    }

    public TabAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
