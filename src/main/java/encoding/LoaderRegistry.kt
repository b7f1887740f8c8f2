package encoding

import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options

/**
 * Writes a loaded resource to the disk cache, and tells how (the source or the transformed form).
 */
interface LoaderRegistry : Encoder<Any> {
    fun getEncodeStrategy(options: Options): EncodeStrategy
}
