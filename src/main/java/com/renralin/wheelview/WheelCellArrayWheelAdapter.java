/*
 * Adapts a list of strings to WheelAdapter, with a fixed maximum length that defaults to -1.
 */
package com.renralin.wheelview;

import java.util.List;

public class WheelCellArrayWheelAdapter<T> implements WheelAdapter {
	
	/**
	 * Per WheelAdapter, -1 makes the wheel use its default width.
	 */
	public static final int DEFAULT_LENGTH = -1;
	
	private List<String> items;
	private int length;
	
	public WheelCellArrayWheelAdapter(List<String> items) {
		this(items, DEFAULT_LENGTH);
	}
	

	public WheelCellArrayWheelAdapter(List<String> items, int length) {
		this.items = items;
		this.length = length;
	}
	
	@Override
	public String getItem(int index) {
		// An index outside the list returns null instead of throwing.
		if (index >= 0 && index < items.size()) {
			return items.get(index).toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
