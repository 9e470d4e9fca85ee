/*
 * Gives Single observers empty subscribe and error handlers, so subclasses implement only
 * onSuccess.
 */
package app.observer

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

abstract class BaseSingleObserver<T> : SingleObserver<T> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }
}
