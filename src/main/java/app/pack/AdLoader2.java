package app.pack;

import android.content.Context;

/** The context module of the asset-pack component graph: the context its services are built with. */
public final class AdLoader2 {
    public final Context context;

    public AdLoader2(Context context) {
        this.context = context;
    }
}
