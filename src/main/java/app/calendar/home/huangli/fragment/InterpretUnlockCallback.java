package app.calendar.home.huangli.fragment;

import com.ralrazo.home.huangli.view.HuangLiDetailView;
import com.ralrazo.interpret.HuangLiInterpretActivity;

import app.prefs.HuangLiPrefs;
import calendar.unlock.VideoUnlockDialog;

/**
 * Opens the term-meaning screen of the detail view's day at the asked part once the unlock video
 * has played to its end, and counts that opening as the direct path does, so the day's later
 * openings pass the unlock.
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
        HuangLiPrefs.INSTANCE.resetHuangLiInterpretTimes();
        HuangLiInterpretActivity.launch(view.context, view.calendar, scene, wantReadPart);
    }
}
