package encoding

import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import java.io.File

/** Writes a loaded image resource to a disk cache file, and says which form of it is cached. */
interface LoaderRegistry {
    fun getEncodeStrategy(options: Options): EncodeStrategy

    /** Writes [data] to [file]; false when it could not be written. */
    fun encode(data: Any, file: File, options: Options): Boolean
}
