package com.evtelix.huangli.signin.view

import com.evtelix.huangli.http.entity.signin.SignInResult

/** What SignInPresenter tells its screen: the check-in result, or that the request failed. */
interface SignInView {
    fun onSignInResult(result: SignInResult?)

    fun onSignInFailed()
}
