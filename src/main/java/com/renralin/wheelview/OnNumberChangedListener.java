/*
 * Callback receiving a picker's pick tag and chosen value as text.
 */
package com.renralin.wheelview;

public interface OnNumberChangedListener {
	public void onNumberChanged(int type, String data);

}
