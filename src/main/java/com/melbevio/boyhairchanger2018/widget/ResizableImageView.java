/*
 * Measures to the width the parent offers, ignoring the height spec, and takes the height from the
 * drawable's intrinsic size, or makes a square before there is one.
 */
package com.melbevio.boyhairchanger2018.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes its width from the layout and a height that keeps the picture's
 * aspect ratio.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Until a picture with a size is set, the view is a square as wide as its cell, so that a
        // loader that sizes its load to the view loads the picture at the cell's size.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setMeasuredDimension(width, width);
            return;
        }
        // Integer math truncates: a 300 px wide cell with a 640x480 picture gets 300 * 480 / 640 =
        // 225 px.
        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
