package com.google.android.spw.system;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Drawables the reader paints itself, without resources. */
public final class DrawableProvider {

    private DrawableProvider() {
    }

    /** The rounded dark plate under the "page / pages" label. */
    public static Drawable getPageNumberBackground() {
        GradientDrawable plate = new GradientDrawable();
        plate.setColor(0x99000000);
        plate.setCornerRadius(12f);
        return plate;
    }
}
