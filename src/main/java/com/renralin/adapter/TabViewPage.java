/*
 * A ViewPager subclass that adds no behavior and keeps the two standard constructors, so it can be
 * built in code or from XML.
 */
package com.renralin.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TabViewPage extends ViewPager {


	public TabViewPage(Context context) {
		super(context);
	}
	public TabViewPage(Context context, AttributeSet attr) {
		super(context, attr);
	}

}
