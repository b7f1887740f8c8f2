package app.image.request

import app.image.engine.ImageLoadException

/**
 * Told when a picture load ends: with the loaded resource, or with the error that stopped it.
 */
interface ImageLoadListener<T> {
    fun onResourceReady(resource: T)

    fun onLoadFailed(exception: ImageLoadException?)
}
