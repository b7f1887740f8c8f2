package app.ai.file

import android.graphics.drawable.Drawable
import app.image.engine.ImageLoadException
import app.image.request.ImageLoadListener

/**
 * Ignores both success and failure, so a load using it reports nothing back.
 */
class DrawableLoadCallback : ImageLoadListener<Drawable> {
    override fun onResourceReady(resource: Drawable) {
        // Nothing to do once the drawable is ready
    }

    override fun onLoadFailed(exception: ImageLoadException?) {
        // Load failures are ignored
    }

}
