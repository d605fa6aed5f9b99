/*
 * Supplies sticker rows for an adapter view, each loading through Glide the asset image named by
 * its array entry. getView reuses convertView when it is given one and inflates a new row only
 * otherwise.
 */
package com.melbevio.boyhairchanger2018.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.widget.ResizableImageView;

public class StickerAdapter extends BaseAdapter {

    Context context;
    ImageView img_editing;
    private String[] stickers;
    private LayoutInflater inflater;


    public class ViewHolder {
        ResizableImageView img_gallery;
    }

    public StickerAdapter(Context context, String[] stickers) {
        this.context = context;
        this.stickers = stickers;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int i) {
        return stickers[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.raw_sticker_item, null);

        }
        // Holds only the last bound row's image view and is overwritten on every call.
        img_editing = convertView.findViewById(R.id.imgEditing);
        Log.d("Size",stickers[position]);
        Glide.with(context).load(Uri.parse("file:///android_asset/" + stickers[position])).into(img_editing);
        // Asks the runtime for a garbage collection after each row is bound; the call is only a
        // request.
        System.gc();

        return convertView;

    }
}
