/*
 * Shows an array's elements on a WheelView by index.
 */
package com.renralin.wheelview;

/**
 * Adapts an array of items to the wheel; each item is shown by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null, which WheelView leaves blank. Elements must be non-null,
		// since each one is turned into text with toString.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/** Per WheelAdapter, -1 makes the wheel use its default width. */
	@Override
	public int getMaximumLength() {
		return -1;
	}
}
