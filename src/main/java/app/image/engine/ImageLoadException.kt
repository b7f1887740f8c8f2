package app.image.engine

/**
 * Why a picture could not be loaded.
 */
class ImageLoadException(message: String?, cause: Throwable? = null) : Exception(message, cause)
