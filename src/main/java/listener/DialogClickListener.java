package listener;

import android.view.View;

/**
 * Hears the two buttons of a permission SDK dialog.
 */
public interface DialogClickListener {
    void onPositiveClick(View v);

    void onNegativeClick(View v);
}
