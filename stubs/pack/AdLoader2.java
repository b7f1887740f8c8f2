// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package pack;

import android.content.Context;

/** The component's module: the app context it was made with. */
public final class AdLoader2 {
    public final Context context;

    public AdLoader2(Context context) {
        this.context = context;
    }
}
