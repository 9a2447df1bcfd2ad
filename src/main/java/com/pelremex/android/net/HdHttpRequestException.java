/*
 * Checked exception for a request that got no usable reply; HdHttpClient always gives it the
 * status code -1.
 */
package com.pelremex.android.net;

/**
 * 请求没有得到服务器的回答（网络不通、超时、参数编码失败等）
 */
public class HdHttpRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	private int mStatusCode;

	public HdHttpRequestException(int statusCode, String msg, Throwable cause) {
		super(msg, cause);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
