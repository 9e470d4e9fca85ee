/*
 * ListView that scrolls to the row stored in pendingPosition during its next layout pass. It
 * either jumps straight there or, when smoothScroll is set, first jumps near the target and then
 * scrolls smoothly. Callers set both fields and then trigger a layout, and each request is used
 * once.
 */
package ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PositionScrollListView extends ListView {
    /**
     * -1 means no scroll is pending.
     */
    public int pendingPosition = -1;
    public boolean smoothScroll;

    public PositionScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        if (pendingPosition == -1) {
            return;
        }

        int scrollTo = pendingPosition;
        // Cleared before scrolling, so layout passes caused by the scroll itself don't repeat it.
        pendingPosition = -1;

        // Adding 1 treats the first visible row as off-screen, so a target that is only partly
        // visible at the top still scrolls.
        int firstVisible = getFirstVisiblePosition() + 1;
        int lastVisible = getLastVisiblePosition();

        if (scrollTo < firstVisible || scrollTo > lastVisible) {
            // Target row ends up about a third of the height from the top
            int alignOffset = (int) (getHeight() * .33f);

            if (!smoothScroll) {
                setSelectionFromTop(scrollTo, alignOffset);
                // An extra layout pass applies the new selection right away within this call.
                super.layoutChildren();
            } else {
                // Jump close to the target first so the smooth scroll stays short
                int range = (lastVisible - firstVisible) * 2;
                if (scrollTo < firstVisible) {
                    int preScrollTo = scrollTo + range;
                    if (preScrollTo >= getCount()) {
                        preScrollTo = getCount() - 1;
                    }
                    if (preScrollTo < firstVisible) {
                        setSelection(preScrollTo);
                        super.layoutChildren();
                    }
                } else {
                    int preScrollTo = scrollTo - range;
                    if (preScrollTo < 0) {
                        preScrollTo = 0;
                    }
                    if (preScrollTo > lastVisible) {
                        setSelection(preScrollTo);
                        super.layoutChildren();
                    }
                }

                smoothScrollToPositionFromTop(scrollTo, alignOffset);
            }
        }
    }
}
