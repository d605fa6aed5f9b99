/*
 * Feeds a grid with centre-cropped images from an array of drawable resource ids, and reuses
 * cells. getView builds and styles an ImageView only when the grid offers none to reuse, then sets
 * the resource for the position. getItem returns the resource id, and getItemId returns the
 * position itself.
 */
package com.melbevio.boyhairchanger2018.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter over pattern thumbnails. Cell i shows thumbs[i].
 */
public class FontPatternAdapter extends BaseAdapter {

    Context context;
    /**
     * Drawable resource ids, kept as passed, so the array's length is the cell count.
     */
    private int[] thumbs;

    public FontPatternAdapter(Context context, int[] thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    @Override
    public int getCount() {
        return thumbs.length;
    }

    @Override
    public Object getItem(int i) {
        return thumbs[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is already styled, so only its image is replaced below.
        ImageView imgPattern = (ImageView) convertView;
        if (imgPattern == null) {
            // Every thumbnail cell is 60 dp high.
            int size = (int) (60 * context.getResources().getDisplayMetrics().density);
            imgPattern = new ImageView(context);
            // The width follows the grid column. At density 2.0 the height is 120 px.
            imgPattern.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imgPattern.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This padding is in raw pixels, not dp.
            imgPattern.setPadding(4, 4, 4, 4);
        }
        imgPattern.setImageResource(thumbs[position]);
        return imgPattern;
    }
}
