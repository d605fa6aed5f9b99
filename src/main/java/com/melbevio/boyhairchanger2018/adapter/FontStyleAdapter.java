/*
 * Feeds a grid with one TextView per font asset path, each showing a fixed sample word in that
 * font. A new TextView gets its look and text once. Every bind, whether new or reused, only swaps
 * the typeface for the position.
 */
package com.melbevio.boyhairchanger2018.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid adapter over font asset names. Each cell shows a sample word in that font, so cell i
 * matches fonts[i].
 */
public class FontStyleAdapter extends BaseAdapter {

    Context context;
    /**
     * Paths inside the app assets, in the form Typeface.createFromAsset takes.
     */
    private String[] fonts;

    public FontStyleAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int i) {
        return fonts[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvFont = (TextView) convertView;
        if (tvFont == null) {
            tvFont = new TextView(context);
            tvFont.setGravity(Gravity.CENTER);
            tvFont.setTextColor(Color.BLACK);
            tvFont.setTextSize(22);
            tvFont.setPadding(8, 16, 8, 16);
            // The sample text is set once, when the view is made; reused cells keep it.
            tvFont.setText("Abc");
        }
        // The typeface is loaded from assets on every bind, including each time a cell scrolls
        // back into view.
        tvFont.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return tvFont;
    }
}
