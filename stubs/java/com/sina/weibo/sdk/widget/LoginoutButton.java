/* Stand-in for the Weibo SDK's LoginoutButton: a plain Button here; the app only hands it
 * activity results, which need no answer. */
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginoutButton extends Button {

	public LoginoutButton(Context context) {
		this(context, null);
	}

	public LoginoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
