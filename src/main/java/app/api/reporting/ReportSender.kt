/*
 * Requests notice-lamp data for the current login token. When the server answers OK, it broadcasts
 * a NoticeEvent on the default EventBus. sendRequest starts the asynchronous call, and
 * ReportCallback handles the reply.
 */
package app.api.reporting

import app.api.ApiProvider
import app.model.flags.NoticeEvent
import app.login.LoginManager
import com.base.http.AbsCallback
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.bean.Response
import org.greenrobot.eventbus.EventBus

/**
 * Sends the notice-lamp request and, on success, posts a [NoticeEvent].
 */
object ReportSender {
    fun sendRequest() {
        ApiProvider.getApi()
            .syncLampData(LoginManager.getToken())
            .enqueue(ReportCallback())
    }

    private class ReportCallback : AbsCallback<Response<Any>>() {
        override fun onResponse(call: Call<Response<Any>>, response: Response<Any>?) {
            // A null response, or one BaseHttp.responseOK rejects, posts nothing. The posted event
            // uses its defaults (enabled false, no lamp), and the response body is not forwarded.
            if (response != null && BaseHttp.responseOK(response)) {
                EventBus.getDefault().post(
                    NoticeEvent(),
                )
            }
        }

    }
}
