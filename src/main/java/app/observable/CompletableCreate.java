/*
 * Adapts a callback-style CompletableOnSubscribe into a Completable. Each subscriber gets its own
 * emitter, which goes to the observer first, so it can cancel, and then to the source. The emitter
 * is an AtomicReference, and its DISPOSED marker makes the terminal signal one-shot: whichever of
 * run, onError or dispose swaps in DISPOSED first wins. Later signals are dropped, and late errors
 * go to RxJavaPlugins. An exception thrown by the source's subscribe becomes onError unless it is
 * fatal.
 */
package app.observable;

import app.async.BackgroundTask;
import io.reactivex.CompletableObserver;
import app.async.CompletableOnSubscribe;
import app.async.ThrowingAction;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableCreate extends BackgroundTask {

    public final CompletableOnSubscribe source;

    public CompletableCreate(CompletableOnSubscribe source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        CompletableCreateEmitter emitter = new CompletableCreateEmitter(observer);
        // Called before source.subscribe so the observer can dispose while the source is still
        // running.
        observer.onSubscribe(emitter);

        try {
            source.subscribe(emitter);
        } catch (Throwable ex) {
            // throwIfFatal rethrows fatal errors such as VirtualMachineError instead of turning
            // them into onError.
            Exceptions.throwIfFatal(ex);
            emitter.onError(ex);
        }
    }

    public static final class CompletableCreateEmitter
            extends AtomicReference<Disposable>
            implements ThrowingAction, Disposable {

        private static final long serialVersionUID = -2467358622224974244L;
        public final CompletableObserver downstream;

        public CompletableCreateEmitter(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void run() {
            // The plain get is a cheap early exit. getAndSet then decides atomically which of run,
            // tryOnError or dispose wins, so onComplete reaches the downstream at most once.
            Disposable d = get();
            if (d != DisposableHelper.DISPOSED) {
                d = getAndSet(DisposableHelper.DISPOSED);
                if (d != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onComplete();
                    } finally {
                        // d is the resource held before the swap, or null if none was set; it is
                        // disposed even when onComplete throws.
                        if (d != null) {
                            d.dispose();
                        }
                    }
                }
            }
        }

        public boolean tryOnError(Throwable t) {
            // A null error is replaced with a NullPointerException so the downstream always
            // receives a non-null Throwable.
            if (t == null) {
                t = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
            }

            Disposable d = get();
            if (d != DisposableHelper.DISPOSED) {
                d = getAndSet(DisposableHelper.DISPOSED);
                if (d != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onError(t);
                    } finally {
                        if (d != null) {
                            d.dispose();
                        }
                    }
                    // true means this call delivered the error; false means the emitter had
                    // already terminated or been disposed.
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            // Swaps in DISPOSED, after which run and tryOnError deliver nothing.
            DisposableHelper.dispose(this);
        }

        @Override
        public void onError(Throwable e) {
            // An error arriving after termination or disposal goes to the global RxJavaPlugins
            // handler instead of being lost.
            if (!tryOnError(e)) {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public String toString() {
            return String.format("", CompletableCreateEmitter.class.getSimpleName(), super.toString());
        }
    }

}
