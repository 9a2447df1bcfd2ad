/*
 * A checked exception that carries a string error code and an optional argument array alongside
 * its message and cause. Every constructor except the no-argument one sets the code, using "0"
 * when none is given; the no-argument constructor leaves it null.
 */
package com.pelremex.android.biz.exception;

/**
 * errorcode为 0, 如果错误未知<br>
 *
 */
public class DataAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * No constructor fills this; it is set only through setArguments.
	 */
	private Object[] arguments;

	public DataAccessException() {
	}

	public DataAccessException(String msg) {
		super(msg);
		this.errorCode = "0";
	}

	public DataAccessException(String msg, Throwable e) {
		super(msg, e);
		this.errorCode = "0";
	}

	public DataAccessException(String errorCode, String msg, Throwable e) {
		super(msg, e);
		this.errorCode = errorCode;
	}

	public DataAccessException(String errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}


	public DataAccessException(Throwable e) {
		super(e);
		this.errorCode = "0";
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}
}
