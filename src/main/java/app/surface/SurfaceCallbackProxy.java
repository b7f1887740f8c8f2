/*
 * Forwards the three SurfaceHolder callbacks to a callback held only through a WeakReference, so
 * registering this proxy with a holder does not keep the target reachable. Once the target has
 * been collected, every event is dropped without error.
 */
package app.surface;

import android.view.SurfaceHolder;

import com.bykv.vk.openvk.rk.rk.rk.lG.aAs;

import java.lang.ref.WeakReference;

public final class SurfaceCallbackProxy implements SurfaceHolder.Callback {
    public final WeakReference<SurfaceHolder.Callback> callbackReference;

    public SurfaceCallbackProxy(aAs participant) {
        // The aAs instance is stored as a SurfaceHolder.Callback.
        this.callbackReference = new WeakReference<>(participant);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reading the reference once into a local keeps the null check and the call on the same
        // object even if collection happens in between.
        SurfaceHolder.Callback callback = this.callbackReference.get();
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        SurfaceHolder.Callback callback = this.callbackReference.get();
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceHolder.Callback callback = this.callbackReference.get();
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }
}
