/*
 * Holds the status and decoded body of one reply. asJSONObject parses the body on each call and
 * turns a parse failure into an HdHttpResponseException carrying the stored status and message.
 */
package com.pelremex.android.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求的回答：状态码和已解码的文本内容
 */
public class HdHttpResponse {

	private int mStatusCode;
	private String mBody;
	private String mErrorMessage;

	HdHttpResponse(int statusCode, String body, String errorMessage) {
		mStatusCode = statusCode;
		mBody = body;
		mErrorMessage = errorMessage;
	}

	public JSONObject asJSONObject() throws HdHttpResponseException {
		try {
			return new JSONObject(mBody);
		} catch (JSONException e) {
			throw new HdHttpResponseException(mStatusCode, mErrorMessage, e);
		}
	}
}
