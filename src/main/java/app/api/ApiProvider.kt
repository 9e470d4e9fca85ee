/*
 * Hands out one shared ApiService, which the private holder builds from BaseHttp only on the first
 * getApi() call.
 */
package app.api

import com.base.http.BaseHttp

class ApiProvider {
    companion object ApiProviderFactory {
        fun getApi(): ApiService {
            return ApiHolder.api
        }
    }

    private object ApiHolder {
        val api: ApiService = BaseHttp.Builder()
            .build()
            .create(ApiService::class.java)
    }
}
