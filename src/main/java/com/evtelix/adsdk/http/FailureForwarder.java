/*
 * Reports the executor's error to the dispatcher's callback through onFailure. It has no null
 * check because enqueue returns before any dispatcher is built when the callback is null.
 */
package com.evtelix.adsdk.http;

class FailureForwarder implements d.a.v.c_2<Throwable> {

    final RequestDispatcher dispatcher;

    FailureForwarder(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        dispatcher.callback.onFailure(dispatcher.call, throwable);
    }
}
