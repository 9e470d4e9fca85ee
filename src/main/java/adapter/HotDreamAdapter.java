package adapter;

import android.content.Context;

import com.ralrazo.database.entity.DreamEntity;

import java.util.List;

/**
 * The hot dreams of the dream home page, one name a cell.
 */
public class HotDreamAdapter extends DreamGridAdapter {
    public HotDreamAdapter(Context context, List<DreamEntity> dreams) {
        super(context, dreams);
    }
}
