package com.melbevio.boyhairchanger2018.stickers;

import android.content.Context;
import android.view.View;

/**
 * Only a type here: HairStyleEdit names it (viewsList, sfv) but never makes one.
 */
public class SingleFingerView extends View {

    public SingleFingerView(Context context) {
        super(context);
    }
}
