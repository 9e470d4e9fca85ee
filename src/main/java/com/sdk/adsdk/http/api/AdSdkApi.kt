/*
 * Holds one AdApiList client, built by AdSdkHttp when SingletonLoader is first accessed.
 */
package com.sdk.adsdk.http.api

import com.sdk.adsdk.http.AdSdkHttp

class AdSdkApi private constructor(){
    companion object{
        fun get():AdApiList =SingletonLoader.sInstance
    }

    object SingletonLoader{

        val sInstance:AdApiList=AdSdkHttp.Builder().build().create(AdApiList::class.java)
    }

}
