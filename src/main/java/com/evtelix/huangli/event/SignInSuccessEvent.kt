package com.evtelix.huangli.event

/** Posted on EventBus once a check-in has gone through. */
class SignInSuccessEvent
