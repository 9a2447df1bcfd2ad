// Stand-in for the Umeng social SDK's SocializeException (com.umeng.socialize.exception): the
// error handed to UMAuthListener.onError when the sign-in can't complete.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	public SocializeException(String msg) {
		super(msg);
	}
}
