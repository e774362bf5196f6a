/*
 * An ImageView that clips every draw to a rounded rectangle with 10-pixel corner radii, then lets
 * ImageView draw the image inside that clip.
 */
package com.renralin.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PLARoundCornerImageView extends ImageView {
	
	public PLARoundCornerImageView(Context context) {  
        super(context);  
    }  
   
    public PLARoundCornerImageView(Context context , AttributeSet attrs){  
        super(context, attrs);  
    }  
   
    public PLARoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }    
   
    @Override  
    protected void onDraw(Canvas canvas) {  
        // A new Path is built on each draw, so a size change is picked up without any cached
        // state.
        Path clipPath = new Path();  
        int w = this.getWidth();  
        int h = this.getHeight();  
        // The rectangle is offset by the scroll position because the canvas is already translated
        // by it; for example, scrollY 20 and height 100 give top 20 and bottom 120, which matches
        // the visible area.
        RectF viewBounus=new RectF(this.getScrollX(),this.getScrollY(),this.getScrollX()+w,this.getScrollY()+h);        
        clipPath.addRoundRect(viewBounus, 10.0f, 10.0f, Path.Direction.CW);  
        // The clip must come before super.onDraw, since only drawing done after it is limited.
        canvas.clipPath(clipPath);  
        super.onDraw(canvas);  
    }


}
