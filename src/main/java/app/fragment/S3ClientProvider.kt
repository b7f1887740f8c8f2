package app.fragment

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Sizes a page image of the share preview when it arrives: the image view takes the page's
 * aspect ratio, scaled to fit within [maxWidth] x [maxHeight]. A row already bound to another
 * position is left alone. Glide still sets the image itself.
 */
class S3ClientProvider(
    private val state: AppState,
    private val maxWidth: Int,
    private val maxHeight: Int
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean =
        false

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val holder = state.holder
        if (holder.bindingAdapterPosition != state.position || resource.width <= 0 || resource.height <= 0) {
            return false
        }
        val scale = minOf(maxWidth.toFloat() / resource.width, maxHeight.toFloat() / resource.height)
        val view = holder.selectButton
        val params = view.layoutParams
        params.width = (resource.width * scale).toInt()
        params.height = (resource.height * scale).toInt()
        view.layoutParams = params
        return false
    }
}
