package com.sdk.adsdk.http.bean;

/**
 * The server's answer to a controller/method call: a status code (200 is success, see
 * AdSdkHttp.responseOK) and the payload, under the JSON keys code and data.
 */
public class Response<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
