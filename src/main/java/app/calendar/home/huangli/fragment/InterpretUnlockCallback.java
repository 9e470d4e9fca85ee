package app.calendar.home.huangli.fragment;

import com.ralrazo.home.huangli.view.HuangLiDetailView;
import com.ralrazo.interpret.HuangLiInterpretActivity;

import calendar.unlock.VideoUnlockDialog;

/**
 * Opens the term-meaning screen of the detail view's day at the asked part once the unlock video
 * has played to its end.
 */
public class InterpretUnlockCallback implements VideoUnlockDialog.UnlockListener {
    private final HuangLiDetailView view;
    private final int scene;
    private final String wantReadPart;

    public InterpretUnlockCallback(HuangLiDetailView view, int scene, String wantReadPart) {
        this.view = view;
        this.scene = scene;
        this.wantReadPart = wantReadPart;
    }

    @Override
    public void unlock() {
        HuangLiInterpretActivity.launch(view.context, view.calendar, scene, wantReadPart);
    }
}
