/*
 * Callback interface with one no-argument method returning nothing.
 */
package com.renralin.http;

public interface UpdateChangedListener {

	public void checkVersionsfinish();
}
