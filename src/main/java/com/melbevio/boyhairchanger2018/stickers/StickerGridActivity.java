/*
 * Shows a grid of the asset images in a folder named by the "folderName" extra and sends the
 * tapped one back to the calling screen. onCreate binds the views, then init lists the folder and
 * prefixes each name so the adapter gets full asset paths, then addListner wires the toolbar's
 * back arrow and grid taps. The stickers array is filled once in init and read by the tap handler,
 * so a tapped position always matches the path shown there.
 */
package com.melbevio.boyhairchanger2018.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.activity.TopParentActivity;
import com.melbevio.boyhairchanger2018.adapter.StickerAdapter;

import java.io.IOException;

/**
 * Grid of the images in assets/stickers/<folderName>. A tap returns the picked image as "nam", in
 * the assets:// form that Universal Image Loader reads; back returns nothing.
 */
public class StickerGridActivity extends TopParentActivity {
    Toolbar toolbar_sticker_grid;
    GridView gvStickers;
    String[] stickers;
    StickerAdapter stickerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_grid);
        // bindView must run first, because init and addListner use the toolbar and grid it finds.
        bindView();
        init();
        addListner();
    }

    private void bindView() {
        toolbar_sticker_grid = findViewById(R.id.toolbar_sticker_grid);
        gvStickers = findViewById(R.id.gvStickers);
    }

    private void init() {
        toolbar_sticker_grid.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar_sticker_grid);
        // "a.png" in folder "f" becomes "stickers/f/a.png", the asset path StickerAdapter shows.
        String folder = "stickers/" + getIntent().getStringExtra("folderName");
        try {
            stickers = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rewrites the names in place, so later reads of stickers get full paths.
        for (int i = 0; i < stickers.length; i++) {
            stickers[i] = folder + "/" + stickers[i];
        }
        stickerAdapter = new StickerAdapter(this, stickers);
        gvStickers.setAdapter(stickerAdapter);
    }

    private void addListner() {
        toolbar_sticker_grid.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent data = new Intent();
                data.putExtra("nam", "assets://" + stickers[i]);
                // The result must be set before finish() for the caller to receive it.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
