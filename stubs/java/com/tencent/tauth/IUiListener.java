/* Stand-in for the QQ connect SDK's IUiListener: hears how a QQ call ended. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
