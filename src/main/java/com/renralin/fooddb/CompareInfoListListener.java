/*
 * Callbacks that CompareInfo invokes after a successful add or a clear.
 */
package com.renralin.fooddb;

public interface CompareInfoListListener {

	public void addCompareFoodSuccess(int position);
	
	public void clearCompareFood();
}
