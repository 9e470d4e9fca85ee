/*
 * Builds a Handler on the main looper, asynchronous where the platform allows, and wraps it in one
 * shared BaseComponent exposed as instance. createHandler can also be called directly for any
 * looper, sync or async.
 */
package app.base

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

object MainHandlerProvider {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Created once when the object is first used; any exception during handler creation,
     * reflection failures included, leaves instance null, so callers must check it.
     */
    @JvmField
    val instance: BaseComponent? = kotlin.runCatching {
        HandlerComponent(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    // An async handler comes from Handler.createAsync on API 28+, otherwise from the hidden
    // (Looper, Callback, boolean) constructor; a plain Handler is the fallback.
    @VisibleForTesting
    @JvmStatic
    fun createHandler(looper: Looper?, async: Boolean): Handler {
        return if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod(
                    "createAsync", Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.java
                    )
                    // Null callback; true makes the handler asynchronous.
                    constructor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    Handler(looper!!)
                }
            }
        } else {
            Handler(looper!!)
        }
    }
}
