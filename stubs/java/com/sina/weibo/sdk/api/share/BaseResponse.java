/* Stand-in for the Weibo SDK's BaseResponse: how a share request ended (errCode 0 ok, 1 cancelled,
 * 2 failed). */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public String transaction;
	public int errCode;
	public String errMsg;
}
