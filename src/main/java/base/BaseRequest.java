package base;

import android.content.Context;

/**
 * A permission request bound to one context; T is the kind of request it starts next.
 */
public abstract class BaseRequest<T> {
    public final Context context;

    public BaseRequest(Context context) {
        this.context = context;
    }
}
