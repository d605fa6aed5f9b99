package com.melbevio.boyhairchanger2018.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Each screen sets its own Toolbar as the support action bar.
 */
public class TopParentActivity extends AppCompatActivity {
}
