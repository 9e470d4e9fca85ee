/*
 * Delivers a parsed response to the dispatcher's callback, doing nothing when that callback is
 * null.
 */
package com.evtelix.adsdk.http;

import com.evtelix.adsdk.http.exception.RequestException;

class SuccessForwarder implements d.a.v.c_2<Object> {

    final RequestDispatcher dispatcher;

    SuccessForwarder(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object resp) throws Exception {
        if (dispatcher.callback == null) {
            return;
        }
        // A null parse result is reported through onFailure with a RequestException instead of
        // going to onSuccess.
        if (resp == null) {
            dispatcher.callback.onFailure(dispatcher.call, new RequestException("response is null"));
        } else {
            dispatcher.callback.onSuccess(dispatcher.call, resp);
        }
    }
}
