/*
 * Gives Completable observers empty subscribe and error handlers, so subclasses implement only
 * onComplete.
 */
package app.observer

import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

abstract class BaseObserver : CompletableObserver {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }
}
