package click;

import android.view.View;

/**
 * A click handler that {@link ClickListenerWrapper} calls for each click that is not a quick repeat.
 */
public interface ClickCallback extends View.OnClickListener {
}
