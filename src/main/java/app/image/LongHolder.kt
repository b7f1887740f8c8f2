package app.image

import com.bumptech.glide.signature.ObjectKey

/**
 * The version key of a picture file (its last edit time), handed to image loads as their signature.
 */
typealias LongHolder = ObjectKey
