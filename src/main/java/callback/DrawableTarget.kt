package callback

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** A Glide target that only hears when its drawable is ready; a cleared load leaves it alone. */
abstract class DrawableTarget : CustomTarget<Drawable>() {
    abstract fun onResourceReady(resource: Drawable)

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = onResourceReady(resource)

    override fun onLoadCleared(placeholder: Drawable?) {}
}
