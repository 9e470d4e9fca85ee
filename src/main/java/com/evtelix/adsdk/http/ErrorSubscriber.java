/*
 * Receives an error from the send pipeline, passes it into d.a.h.a, and hands it on to an
 * ErrorForwarder that reports it to the callback.
 */
package com.evtelix.adsdk.http;

class ErrorSubscriber implements d.a.v.c_2<Throwable> {

    final RequestDispatcher dispatcher;

    ErrorSubscriber(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        d.a.h.a(throwable)
                .a(d.a.s.b.a_2.a())
                .b(new ErrorForwarder(this));
    }

}
