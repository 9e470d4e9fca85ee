/*
 * Moves the terminal signal of a Completable onto a given Scheduler. The source is subscribed on
 * the caller's thread. onComplete and onError only schedule this observer as a Runnable, and its
 * run calls the downstream on the scheduler. The observer is itself the disposable the downstream
 * sees. Its AtomicReference first holds the upstream subscription and is then replaced by the
 * scheduled task, so dispose cancels whichever is current.
 */
package app.observable;

import app.async.BackgroundTask;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableObserveOn extends BackgroundTask {

    public final CompletableSource source;

    public final Scheduler scheduler;

    public CompletableObserveOn(CompletableSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        source.subscribe(new ObserveOnObserver(observer, scheduler));
    }

    public static final class ObserveOnObserver
            extends AtomicReference<Disposable>
            implements CompletableObserver, Disposable, Runnable {

        private static final long serialVersionUID = 8571289934935992137L;


        public final CompletableObserver downstream;

        public final Scheduler scheduler;

        /**
         * Set by onError before scheduling and read in run; null in run means completion.
         */
        public Throwable error;

        public ObserveOnObserver(CompletableObserver downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                // Cleared before delivery so the observer stops holding the Throwable.
                error = null;
                downstream.onError(ex);
            } else {
                downstream.onComplete();
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce accepts only the first upstream disposable. A second call disposes the new
            // one and returns false, so downstream.onSubscribe runs once.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            // replace swaps the finished upstream for the scheduled task without disposing
            // anything. If this observer was already disposed, replace disposes the new task
            // instead.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onComplete() {
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }
    }
}
