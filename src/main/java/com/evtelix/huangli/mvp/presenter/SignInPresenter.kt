/*
 * Sends one check-in request per requestSignIn call through a shared BaseHttp client, passing the
 * login token, the thing id as text and the base URL, and reports the outcome to the attached
 * SignInView. A result is delivered only when BaseHttp.responseOK accepts the response and its
 * data is non-null. Every other outcome, including a transport failure, becomes onSignInFailed.
 * After detach() the view is null, so callbacks that arrive later are dropped.
 */
package com.evtelix.huangli.mvp.presenter

import app.api.ApiService
import app.login.LoginManager
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.annotation.Param
import com.base.http.annotation.Post
import com.base.http.annotation.PostController
import com.base.http.annotation.PostMethod
import com.base.http.annotation.Url
import com.base.http.bean.Response
import com.evtelix.huangli.http.entity.signin.SignInResult
import com.evtelix.huangli.signin.view.SignInView

/**
 * Checks the user in for a thing (thingId above 0) or, with 0, asks for today's results, on the
 * app server's SignIn/SignIn, and hands the answer to the screen until detach().
 */
class SignInPresenter(private var view: SignInView?) {

    interface SignInApi {
        @Post
        @PostController("SignIn")
        @PostMethod("SignIn")
        fun signIn(@Param("passid") passid: String, @Param("thingId") thingId: String, @Url url: String): Call<Response<SignInResult>>
    }

    fun requestSignIn(thingId: Int) {
        api.signIn(LoginManager.getToken(), thingId.toString(), ApiService.getBaseUrl()).enqueue(
            object : Callback<Response<SignInResult>> {
                override fun onResponse(call: Call<Response<SignInResult>>, response: Response<SignInResult>?) {
                    // A null response, one that fails responseOK, or one whose data is null all
                    // leave data null here.
                    val data = response?.takeIf { BaseHttp.responseOK(it) }?.data
                    if (data != null) view?.onSignInResult(data) else view?.onSignInFailed()
                }

                override fun onFailure(call: Call<Response<SignInResult>>, t: Throwable?) {
                    view?.onSignInFailed()
                }
            })
    }

    fun detach() {
        view = null
    }

    private companion object {
        /**
         * The client is built on first use and shared by every presenter instance.
         */
        val api: SignInApi by lazy { BaseHttp.Builder().build().create(SignInApi::class.java) }
    }
}
