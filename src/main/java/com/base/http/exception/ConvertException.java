/*
 * Checked exception for data-conversion failures that can also carry the raw response text, null
 * until setResponse is called.
 */
package com.base.http.exception;

/**
 * 数据转换时的异常
 * */
public class ConvertException extends Exception {

    private String mResponse;

    public ConvertException(Throwable cause) {
        super(cause);
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        mResponse = response;
    }

    public ConvertException(String message) {
        super(message);
    }
}
