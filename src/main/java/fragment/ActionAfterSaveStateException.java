/*
 * Exception naming an action run after onSaveInstanceState; creating it also logs its message as a
 * warning.
 */
package fragment;

import android.util.Log;

public class ActionAfterSaveStateException extends RuntimeException {

    public ActionAfterSaveStateException(String action) {
        super("Warning: Perform this " + action + " action after onSaveInstanceState!");
        Log.w("Fragmentation", getMessage());
    }

}
