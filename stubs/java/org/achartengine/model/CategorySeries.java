/* Stand-in for achartengine's CategorySeries: the labelled values of a pie chart. */
package org.achartengine.model;

import java.util.ArrayList;

public class CategorySeries {
	private final ArrayList<String> mCategories = new ArrayList<String>();
	private final ArrayList<Double> mValues = new ArrayList<Double>();

	/**
	 * The title is dropped here; achartengine's CategorySeries keeps it for getTitle.
	 */
	public CategorySeries(String title) {
	}

	public synchronized void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public synchronized void clear() {
		mCategories.clear();
		mValues.clear();
	}

	public synchronized int getItemCount() {
		return mValues.size();
	}

	public synchronized String getCategory(int index) {
		return mCategories.get(index);
	}

	public synchronized double getValue(int index) {
		return mValues.get(index);
	}
}
