/*
 * Fills a grid of effect thumbnails read from assets, under a folder named by the static
 * Utils.effectType. Each bound row decodes its bitmap and tags its view with its position. It then
 * attaches the EffectsActivity listener for the current type and highlights the row that matches
 * that type's remembered index in the static fields. Because the type and the indices are static,
 * a change to them shows only after the rows are rebound.
 */
package com.melbevio.boyhairchanger2018.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.activity.EffectsActivity;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list; getItemCount reads its size.
     */
    List<String> imgPath = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Shared by every instance; bindData compares last_paper_idx or last_design_idx with the row
     * position to pick the highlighted frame.
     */
    public static int row_index = 0, last_paper_idx = 0, last_design_idx = 0;


    public EffectAdapter(Context context, List<String> data) {
        this.context = context;
        imgPath = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.row_effects, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return imgPath.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgEffects, imgBack;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgEffects = itemView.findViewById(R.id.imgEffect);
            imgBack = itemView.findViewById(R.id.back);
        }

        /**
         * The context must be an EffectsActivity, because the cast used to fetch the listener
         * fails otherwise. The bitmap is decoded on the calling thread at each bind.
         */
        private void bindData(int pos) {
            Bitmap bmp = null;
            try {
                bmp = getBitmapFromAsset(Utils.effectType, imgPath.get(pos));
                imgEffects.setImageBitmap(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The tag stores the row position on the view itself, where a listener holding only
            // the view can read it.
            imgEffects.setTag(pos);
            if (Utils.effectType.equals("design")) {
                imgEffects.setOnClickListener(((EffectsActivity) context).ThumbDesignClick);
            } else if (Utils.effectType.equals("paper")) {
                imgEffects.setOnClickListener(((EffectsActivity) context).ThumbPaperClick);
            }

            // Every branch sets a background, so a recycled holder never keeps an earlier row's
            // highlight. For example, with type "paper" and last_paper_idx 2, only position 2 gets
            // thumb_select.
            if (Utils.effectType.equals("paper") && pos == last_paper_idx) {
                imgBack.setBackgroundResource(R.drawable.thumb_select);
            } else if (Utils.effectType.equals("design") && pos == last_design_idx) {
                imgBack.setBackgroundResource(R.drawable.thumb_select);
            } else {
                imgBack.setBackgroundResource(R.drawable.color_thumb);
            }
        }
    }

    /**
     * If open fails, the error is only printed and decodeStream receives a null stream. An opened
     * stream is closed once decoded; the caller catches a failed close.
     */
    private Bitmap getBitmapFromAsset(String name, String strName) throws IOException {
        InputStream istr = null;

        try {
            // The asset path is folder plus file: type design and entry x.png give design/x.png.
            istr = context.getAssets().open(name + "/" + strName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null)
            istr.close();
        return bitmap;
    }

}
