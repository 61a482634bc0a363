package com.caldedor.clivebryantartist.talkingtimer;

import android.view.WindowManager;

/*
Sets how a window is laid out around a display cutout (notch)
*/
abstract public class CutoutModeHelper {
    /**
     * Stores the value as given, with no check against the cutout mode constants.
     */
    static public void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int value) {
        layoutParams.layoutInDisplayCutoutMode = value;
    }
}
