/*
 * Callbacks that carry a row position, one of them also with a view and a picture URL.
 */
package com.renralin.adapter;

import android.view.View;

public interface CheckMainListListener {
    public void checkCompare(int pos);
    public void checkPic(int pos,View view,String pic_url);
}
