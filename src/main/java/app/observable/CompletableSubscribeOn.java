/*
 * Subscribes to the source on a given Scheduler instead of the caller's thread. subscribeActual
 * hands the parent observer to the downstream, then schedules it as a Runnable whose run calls
 * source.subscribe. Terminal signals pass straight through on whatever thread the source uses. The
 * parent tracks the upstream subscription in its own AtomicReference and the scheduled task in a
 * SequentialDisposable, and dispose cancels both.
 */
package app.observable;

import app.async.BackgroundTask;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableSubscribeOn extends BackgroundTask {


    public final CompletableSource source;
    public final Scheduler scheduler;

    public CompletableSubscribeOn(CompletableSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final CompletableObserver observer) {
        final SubscribeOnObserver parent = new SubscribeOnObserver(observer, source);
        // Called before scheduling so the downstream can dispose even before the source is
        // subscribed.
        observer.onSubscribe(parent);

        Disposable f = scheduler.scheduleDirect(parent);

        // The task is stored after scheduleDirect returns; if the downstream has already disposed,
        // SequentialDisposable.replace disposes it at once.
        parent.task.replace(f);
    }

    public static final class SubscribeOnObserver extends AtomicReference<Disposable>
            implements CompletableObserver, Disposable, Runnable {

        private static final long serialVersionUID = 7000911171163930287L;

        public final CompletableObserver downstream;

        public final CompletableSource source;

        /**
         * Holds the scheduled subscribe task, kept apart from the upstream subscription held in
         * this AtomicReference.
         */
        public final SequentialDisposable task;

        public SubscribeOnObserver(CompletableObserver downstream, CompletableSource source) {
            this.downstream = downstream;
            this.source = source;
            this.task = new SequentialDisposable();
        }

        @Override
        public void run() {
            source.subscribe(this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Keeps the first upstream disposable; if dispose has already run, the new one is
            // disposed at once.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            task.dispose();
        }
    }
}
