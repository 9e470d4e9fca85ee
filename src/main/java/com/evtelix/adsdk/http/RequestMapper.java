/*
 * Parses the executor's Request through the call's doRequest using the dispatcher's throwIfFailed
 * flag. Any throwable is wrapped in a RequestException, passed through d.a.u.b_2.a, and rethrown.
 */
package com.evtelix.adsdk.http;

import com.evtelix.adsdk.http.exception.RequestException;

class RequestMapper implements d.a.v.d_2<Request, Object> {

    final RequestDispatcher dispatcher;

    RequestMapper(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public Object apply(Request r) throws Exception {
        try {
            return dispatcher.call.doRequest(r, dispatcher.throwIfFailed);
        } catch (Throwable e) {
            throw d.a.u.b_2.a(new RequestException(e));
        }
    }
}
