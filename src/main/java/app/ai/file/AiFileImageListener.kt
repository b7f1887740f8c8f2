package app.ai.file

import android.graphics.drawable.Drawable
import app.bridge2.ErrorLogger
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Watches a page image's load: a failure is logged; either way Glide goes on to set the image or
 * the error on the view.
 */
class AiFileImageListener : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        ErrorLogger.log("afilf", e)
        return false
    }
}
