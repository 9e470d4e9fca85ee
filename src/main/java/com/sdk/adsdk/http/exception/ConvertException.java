/*
 * Checked exception for conversion failures that wraps a cause or a message and can also hold
 * response text, which stays null until setResponse is called.
 */
package com.sdk.adsdk.http.exception;

/**
 * 
 * @ClassName: ConvertException
 * @Description: 转化异常
 */
public class ConvertException extends Exception{
	private String mResponse;
	public ConvertException(Throwable e) {
		super(e);
	}
	
	public ConvertException(String message) {
		super(message);
	}

	public String getResponse() {
		return mResponse;
	}

	public void setResponse(String response) {
		this.mResponse = response;
	}
}
