package app.observer

import ia.p_2
import la.b_2

/**
 * Both callbacks are empty, so subclasses override only what they need and errors are ignored by
 * default.
 */
abstract class BaseSingleObserver<T> : p_2<T> {
    override fun b(d: b_2) {
    }

    override fun onError(e: Throwable) {
    }
}
