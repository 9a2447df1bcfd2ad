/*
 * Performs blocking HTTP GET requests with HttpURLConnection and returns the body as a UTF-8
 * string inside an HdHttpResponse. Gzip, timeouts, retries and the main-thread check are off until
 * the chainable support methods turn them on, and get reads those fields on each call. Connection
 * failures are logged and retried, then reported as HdHttpRequestException. A non-200 status is
 * reported at once as HdHttpResponseException.
 */
package com.pelremex.android.net;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.pelremex.android.R;
import com.pelremex.android.utils.L;
import com.lee.android.app.BaseApplication;
import com.lee.android.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * 基于HttpURLConnection的GET请求客户端。gzip、超时重试和主线程检查由support*方法打开，
 * 走系统的代理设置（http.proxyHost等）。
 */
public class HdHttpClient {
	private static final String CHARSET = "UTF-8";

	// 超时与重试
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 15 * 1000;
	private static final int RETRY_COUNT = 2;

	private boolean mGzip = false;
	private boolean mMainThreadCheck = false;
	/**
	 * The timeouts stay zero until supportTimeoutAndRetry is called; for HttpURLConnection a zero
	 * timeout means waiting without limit.
	 */
	private int mConnectTimeout = 0;
	private int mReadTimeout = 0;
	/**
	 * This counts extra attempts after the first: 0 means one attempt and 2 means three.
	 */
	private int mRetryCount = 0;

	/**
	 * 请求时声明接受gzip，回答是gzip时解压
	 */
	public HdHttpClient supportGzip() {
		mGzip = true;
		return this;
	}

	/**
	 * 在主线程里发请求时抛出NetworkOnMainThreadException，和设备上一样
	 */
	public HdHttpClient supportMainThreadCheck() {
		mMainThreadCheck = true;
		return this;
	}

	/**
	 * 连接10秒、读取15秒超时；网络出错时再试两次
	 */
	public HdHttpClient supportTimeoutAndRetry() {
		mConnectTimeout = CONNECT_TIMEOUT;
		mReadTimeout = READ_TIMEOUT;
		mRetryCount = RETRY_COUNT;
		return this;
	}

	/**
	 * 把参数拼成 a=1&b=2 的形式，名和值按UTF-8编码，值为null时写成空串
	 */
	public String buildQueryString(List<? extends NameValuePair> params) throws HdHttpRequestException {
		StringBuilder sb = new StringBuilder();
		try {
			// Example: q="a b" and page=null give q=a+b&page=. An empty list gives an empty
			// string.
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = pair.getValue();
				sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
						.append(value == null ? "" : URLEncoder.encode(value, CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			// -1 marks that there is no HTTP status to report.
			throw new HdHttpRequestException(-1, e.getMessage(), e);
		}
		return sb.toString();
	}

	/**
	 * GET请求，params加在url的查询串后面。网络出错时抛出HdHttpRequestException，
	 * 状态码不是200时抛出HdHttpResponseException，两者都带error_net_message的文字。
	 */
	public HdHttpResponse get(String url, List<? extends NameValuePair> params)
			throws HdHttpRequestException, HdHttpResponseException {
		if (mMainThreadCheck && Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}

		String fullUrl = url;
		if (params != null && !params.isEmpty()) {
			// Appends with & when the url already has a query, so /list?a=1 plus b=2 gives
			// /list?a=1&b=2; otherwise it starts a query with ?.
			fullUrl = url + (url.contains("?") ? "&" : "?") + buildQueryString(params);
		}

		IOException lastError = null;
		// The loop runs mRetryCount + 1 times, and each pass opens a fresh connection.
		for (int i = 0; i <= mRetryCount; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(fullUrl).openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(mConnectTimeout);
				conn.setReadTimeout(mReadTimeout);
				if (mGzip) {
					conn.setRequestProperty("Accept-Encoding", "gzip");
				}

				int statusCode = conn.getResponseCode();
				if (statusCode != HttpURLConnection.HTTP_OK) {
					// HdHttpResponseException is not an IOException, so it skips the catch below
					// and leaves the loop without a retry; the finally block still disconnects.
					throw new HdHttpResponseException(statusCode, getErrorMessage(), null);
				}

				InputStream is = conn.getInputStream();
				try {
					// The body is decompressed only when the server declares gzip.
					if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
						is = new GZIPInputStream(is);
					}
					// The error text is kept so that asJSONObject can report a parse failure with
					// the same message.
					return new HdHttpResponse(statusCode, readBody(is), getErrorMessage());
				} finally {
					Utility.closeSafely(is);
				}
			} catch (IOException e) {
				L.e(e);
				lastError = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// This is reached only after every attempt threw an IOException; lastError holds the last
		// of them.
		throw new HdHttpRequestException(-1, getErrorMessage(), lastError);
	}

	private static String readBody(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		// The whole body is decoded at once, so a multi-byte character split across two 4096-byte
		// reads stays intact.
		return out.toString(CHARSET);
	}

	private static String getErrorMessage() {
		return BaseApplication.getAppContext().getString(R.string.error_net_message);
	}
}
