package app.async;

import java.util.concurrent.TimeUnit;

import app.observable.CompletableCreate;
import app.observable.CompletableObserveOn;
import app.observable.CompletableSubscribeOn;
import app.observable.CompletableTimeout;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Work that ends with completion or an error and has no value, run on the schedulers that it is
 * given, its end delivered to an observer.
 */
public abstract class BackgroundTask implements CompletableSource {

    public static BackgroundTask create(CompletableOnSubscribe source) {
        return new CompletableCreate(source);
    }

    public static BackgroundTask execute(CompletableOnSubscribe source) {
        return create(source);
    }

    /** Runs the work on the scheduler. */
    public final BackgroundTask subscribeOn(Scheduler scheduler) {
        return new CompletableSubscribeOn(this, scheduler);
    }

    public final BackgroundTask runOn(Scheduler scheduler) {
        return subscribeOn(scheduler);
    }

    /** Delivers the end to the observer on the scheduler. */
    public final BackgroundTask observeOn(Scheduler scheduler) {
        return new CompletableObserveOn(this, scheduler);
    }

    public final BackgroundTask deliverOn(Scheduler scheduler) {
        return observeOn(scheduler);
    }

    /** Ends with a TimeoutException when the work has not ended within the time. */
    public final BackgroundTask timeout(long timeout, TimeUnit unit) {
        return new CompletableTimeout(this, timeout, unit, Schedulers.computation(), null);
    }

    @Override
    public final void subscribe(CompletableObserver observer) {
        subscribeActual(observer);
    }

    public final Disposable subscribe(Action onComplete, Consumer<? super Throwable> onError) {
        CallbackCompletableObserver observer = new CallbackCompletableObserver(onError, onComplete);
        subscribe(observer);
        return observer;
    }

    protected abstract void subscribeActual(CompletableObserver observer);
}
