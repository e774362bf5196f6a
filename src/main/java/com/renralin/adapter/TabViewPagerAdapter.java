/*
 * A fragment pager adapter that reports zero pages; getItem throws IllegalStateException for any
 * position it is asked for.
 */
package com.renralin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabViewPagerAdapter extends FragmentPagerAdapter {

	
	public TabViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		throw new IllegalStateException("No fragment at position " + position);
	}

	@Override
	public int getCount() {
		return 0;
	}
}
