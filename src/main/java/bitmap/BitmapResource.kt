package bitmap

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/**
 * A bitmap as a glide resource; recycling it returns the bitmap to [pool].
 */
class BitmapResource(pool: BitmapPool, bitmap: Bitmap) :
    Resource<Bitmap> by com.bumptech.glide.load.resource.bitmap.BitmapResource(bitmap, pool)
