/*
 * Single-method callback interface that passes one String to its implementer.
 */
package com.ralvevik.adapter;

public interface CheckSearchListListener {
	public void checkBtnhot(String hotfood);
}
