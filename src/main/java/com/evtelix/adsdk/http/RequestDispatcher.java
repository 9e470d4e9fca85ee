/*
 * Carries a call, its throwIfFailed flag and its callback from enqueue until the executor reports
 * back. send passes the request to RequestMapper, which parses it through the call's doRequest.
 * The parsed value then goes to SuccessForwarder and any error to ErrorSubscriber. sendError
 * passes the executor's own error straight to FailureForwarder.
 */
package com.evtelix.adsdk.http;

import android.annotation.SuppressLint;

import com.evtelix.adsdk.http.listener.RequestListener2;

class RequestDispatcher implements RequestListener2 {

    final ProxyCall call;
    final boolean throwIfFailed;
    final ResponseCallback callback;

    RequestDispatcher(ProxyCall call, boolean throwIfFailed, ResponseCallback callback) {
        this.call = call;
        this.throwIfFailed = throwIfFailed;
        this.callback = callback;
    }

    @SuppressLint("CheckResult")
    @SuppressWarnings("unchecked")
    @Override
    public void send(Request r) {
        // convert the response, then hand the result or the error to the callback
        d.a.h.a(r)
                .a(d.a.y.a_2.b())
                .b(new RequestMapper(RequestDispatcher.this))
                .a(d.a.s.b.a_2.a())
                .a(new SuccessForwarder(this), new ErrorSubscriber(this));
    }

    @SuppressLint("CheckResult")
    @Override
    public void sendError(Throwable throwable) {
        d.a.h.a(throwable)
                .a(d.a.s.b.a_2.a())
                .b(new FailureForwarder(RequestDispatcher.this));
    }
}
