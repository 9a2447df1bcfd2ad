/*
 * A checked exception for failed service calls, carrying the user-facing message and, in the
 * second constructor, the cause.
 */
package com.pelremex.android.biz.exception;

/**
 * 服务调用失败：errorCode是服务器的errno或网络层的状态码，message是给用户看的文字
 */
public class ServiceException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances readable while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceException(int errorCode, String msg) {
		super(msg);
	}

	public ServiceException(int errorCode, String msg, Throwable e) {
		super(msg, e);
	}
}
