package header;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the view of one header or footer row of a MultiTypeAdapter.
 */
public interface HeaderViewCreator {
    View createView(LayoutInflater inflater, ViewGroup parent);
}
