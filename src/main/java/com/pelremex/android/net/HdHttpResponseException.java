/*
 * Checked exception for a reply that arrived but can't be used. Its status code is the HTTP
 * status, or the reply's own status when its body failed to parse as JSON.
 */
package com.pelremex.android.net;

/**
 * 服务器有回答，但回答不可用（HTTP状态码不是200，或内容不是JSON）
 */
public class HdHttpResponseException extends Exception {
	private static final long serialVersionUID = 1L;

	private int mStatusCode;

	public HdHttpResponseException(int statusCode, String msg, Throwable cause) {
		super(msg, cause);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
