/*
 * A single callback that passes a day string; DayViewPageAdapter calls it when a page's day header
 * is tapped.
 */
package com.renralin.adapter;

public interface CheckMainNewListListener {
    public void checkCurFoodDay(String curDay);
}
