package com.renralin.wheelview;

/**
 * Adapts an array of items to the wheel; each item is shown by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/**
	 * Per WheelAdapter, -1 makes the wheel use its default width.
	 */
	public static final int DEFAULT_LENGTH = -1;

	private T[] items;
	private int length;

	public ArrayWheelAdapter(T[] items) {
		this(items, DEFAULT_LENGTH);
	}

	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
