/*
 * Fails, or switches to a fallback source, when a Completable does not finish within a given time.
 * The source observer and a delayed TimeoutTask share one AtomicBoolean and one
 * CompositeDisposable. Whichever first sets the flag from false to true owns the terminal signal.
 * If the source wins, the set and its pending timer are disposed before the downstream is
 * signalled. If the timer wins, the set is cleared, which disposes the source's subscription. Then
 * either a TimeoutException goes downstream or the fallback is subscribed, with its disposable
 * added to the same set.
 */
package app.observable;

import app.async.BackgroundTask;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CompletableTimeout extends BackgroundTask {


    public final CompletableSource source;

    public final long timeout;

    public final TimeUnit unit;

    public final Scheduler scheduler;

    public final CompletableSource other;

    public CompletableTimeout(CompletableSource source, long timeout, TimeUnit unit, Scheduler scheduler,
                              CompletableSource other) {
        this.source = source;
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.other = other;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        CompositeDisposable set = new CompositeDisposable();
        // The downstream receives the composite, so disposing it cancels the timer, the source and
        // any fallback together.
        observer.onSubscribe(set);

        AtomicBoolean once = new AtomicBoolean();

        // The timer starts before the source is subscribed, so the time spent inside
        // source.subscribe counts too: with 5 SECONDS, the timeout fires 5 s after subscribeActual
        // unless the source has finished.
        Disposable d = scheduler.scheduleDirect(new TimeoutTask(once, set, observer), timeout, unit);
        set.add(d);

        source.subscribe(new TimeoutObserver(set, once, observer));
    }

    /**
     * Non-static so it can read timeout, unit and other from the enclosing instance.
     */
    public final class TimeoutTask implements Runnable {

        public final AtomicBoolean once;

        public final CompositeDisposable resource;

        public final CompletableObserver downstream;

        public TimeoutTask(AtomicBoolean once, CompositeDisposable resource, CompletableObserver downstream) {
            this.once = once;
            this.resource = resource;
            this.downstream = downstream;
        }

        @Override
        public void run() {
            // Loses if the source has already terminated, in which case the timer does nothing.
            if (once.compareAndSet(false, true)) {
                // Drop the pending resources but keep the set usable for the fallback source
                resource.clear();
                if (other == null) {
                    // The TimeoutException message is built from the configured timeout and unit.
                    downstream.onError(new TimeoutException(ExceptionHelper.timeoutMessage(timeout, unit)));
                } else {
                    other.subscribe(new OtherObserver());
                }
            }
        }

        /**
         * Relays the fallback's terminal signal; it needs no flag check because only the winning
         * timer subscribes it.
         */
        public final class OtherObserver implements CompletableObserver {
            @Override
            public void onSubscribe(Disposable d) {
                resource.add(d);
            }

            @Override
            public void onError(Throwable e) {
                // Disposes the whole set, including the fallback's subscription, before
                // signalling.
                resource.dispose();
                downstream.onError(e);
            }

            @Override
            public void onComplete() {
                resource.dispose();
                downstream.onComplete();
            }
        }
    }

    public static final class TimeoutObserver implements CompletableObserver {

        public final CompositeDisposable resource;

        public final AtomicBoolean once;

        public final CompletableObserver downstream;

        public TimeoutObserver(CompositeDisposable resource, AtomicBoolean once, CompletableObserver downstream) {
            this.resource = resource;
            this.once = once;
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            resource.add(d);
        }

        @Override
        public void onError(Throwable e) {
            if (once.compareAndSet(false, true)) {
                resource.dispose();
                downstream.onError(e);
            } else {
                // A late error after the timer has won is not sent downstream; RxJavaPlugins
                // receives it instead, while a late completion is simply dropped.
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (once.compareAndSet(false, true)) {
                resource.dispose();
                downstream.onComplete();
            }
        }
    }

}
