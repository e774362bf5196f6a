/* Stand-in for the AVOS Cloud SDK's AVException: the error a callback gets (null on success). */
package com.avos.avoscloud;

public class AVException extends Exception {
	private static final long serialVersionUID = 1L;

	public AVException(String message) {
		super(message);
	}
}
