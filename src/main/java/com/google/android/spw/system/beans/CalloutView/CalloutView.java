package com.google.android.spw.system.beans.CalloutView;

import android.content.Context;
import android.view.View;

/**
 * The layer over the page list that belongs to one page: index is the page it stands over, and f
 * hears when a callout is asked for.
 */
public class CalloutView extends View {
    /** Hears the callout requests of the layer. */
    public interface CalloutListener {
        void onCallout();
    }

    public CalloutListener f;
    public int index;

    public CalloutView(Context context) {
        super(context);
    }

    /** Moves the layer to page index and redraws it. */
    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }
}
