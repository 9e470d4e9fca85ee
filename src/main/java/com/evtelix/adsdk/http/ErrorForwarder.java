/*
 * Reports an error to the dispatcher's callback through onFailure with the originating call, and
 * does nothing when that callback is null.
 */
package com.evtelix.adsdk.http;

class ErrorForwarder implements d.a.v.c_2<Throwable> {

    final ErrorSubscriber errorSubscriber;

    ErrorForwarder(ErrorSubscriber errorSubscriber) {
        this.errorSubscriber = errorSubscriber;
    }

    @Override
    public void accept(Throwable error) throws Exception {
        if (errorSubscriber.dispatcher.callback == null) {
            return;
        }
        errorSubscriber.dispatcher.callback.onFailure(errorSubscriber.dispatcher.call, error);
    }
}
