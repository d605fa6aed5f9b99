/*
 * Launches the app's two flows from two buttons. One sends a gallery pick intent and, when a photo
 * comes back, decodes it into the shared Utils.imageHolder bitmap before starting HairStyleEdit.
 * The other opens MyCreationActivity. The gallery answer is matched by
 * HairStyleEdit.RESULT_FROM_GALLERY, so both screens rely on that one request code.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen. A photo picked from the gallery goes to HairStyleEdit through Utils.imageHolder;
 * the other button opens the saved creations.
 */
public class MainActivity extends TopParentActivity implements View.OnClickListener {

    Button btnPickPhoto, btnMyCreation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // bindView must run first, because init and addListner use the two buttons it looks up,
        // which are null until then.
        bindView();
        init();
        addListner();
    }

    private void bindView() {
        btnPickPhoto = findViewById(R.id.btnPickPhoto);
        btnMyCreation = findViewById(R.id.btnMyCreation);
    }

    private void init() {
        // Both buttons share one typeface, loaded once from the app's assets.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
        btnPickPhoto.setTypeface(tf);
        btnMyCreation.setTypeface(tf);
    }

    private void addListner() {
        // One listener serves both buttons; onClick tells them apart by view id.
        btnPickPhoto.setOnClickListener(this);
        btnMyCreation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPickPhoto:
                // ACTION_PICK with an image MIME type lets the user choose from any image
                // provider. The answer returns through onActivityResult with the same request
                // code.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, HairStyleEdit.RESULT_FROM_GALLERY);
                break;
            case R.id.btnMyCreation:
                startActivity(new Intent(this, MyCreationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the screen as it is.
        if (requestCode == HairStyleEdit.RESULT_FROM_GALLERY && resultCode == RESULT_OK) {
            try {
                // HairStyleEdit reads the photo from Utils.imageHolder in its init.
                InputStream in = getContentResolver().openInputStream(data.getData());
                Utils.imageHolder = BitmapFactory.decodeStream(in);
                // The stream is closed before the next screen starts; the decoded bitmap stays in
                // Utils.imageHolder.
                in.close();
                startActivity(new Intent(this, HairStyleEdit.class));
            } catch (IOException e) {
                // On a read failure the trace is printed and HairStyleEdit is not started, so the
                // user stays on this screen.
                e.printStackTrace();
            }
        }
    }
}
