/* Stand-in for the Weibo SDK's WeiboException: an error handed to the SDK's listeners. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
