package rx;

import io.reactivex.Single;

/**
 * The name that the app gives RxJava's {@link Single}; {@code RxSingle.create} is Single's.
 */
public abstract class RxSingle<T> extends Single<T> {
}
