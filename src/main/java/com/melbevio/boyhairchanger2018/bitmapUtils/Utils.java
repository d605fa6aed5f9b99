/*
 * Static fields carry state between the editing screens instead of sending it in intents. The
 * values live as long as the process, so each screen must set a field before the next screen reads
 * it.
 */
package com.melbevio.boyhairchanger2018.bitmapUtils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * State shared by the screens. imageHolder is the hand-off between them: each screen reads it on
 * entry and overwrites it with its composed frame.
 */
public class Utils {
    /**
     * MainActivity sets it from the decoded gallery photo; it stays null until something assigns
     * it.
     */
    public static Bitmap imageHolder;
    /**
     * The frame captured on the first trip to effects; EffectsActivity resets its base image to it.
     */
    public static Bitmap bmpAddText;
    /**
     * temp is set once flMain is captured for effects, tempEffect once an effect is applied; a save
     * clears both.
     */
    public static boolean temp;
    /**
     * Both flags start false.
     */
    public static boolean tempEffect;
    /**
     * "paper" or "design", the effect list that shows. It is read with equals before any button
     * sets it, so it starts empty.
     */
    public static String effectType = "";
    /**
     * SaveImage writes into appFolder + app_name, the folder MyCreationActivity lists.
     */
    public static String appFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
}
