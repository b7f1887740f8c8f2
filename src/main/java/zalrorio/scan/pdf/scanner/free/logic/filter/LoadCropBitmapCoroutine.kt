/*
 * Returns a crop bitmap for a file from the adapter cache. Otherwise it signals the holder on the
 * main thread and then decodes a resized, even-sized bitmap.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import android.graphics.Bitmap
import app.bitmap.BitmapUtils as BitmapHelper
import app.ai.file.resizeAiImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal suspend fun loadCropBitmapCoroutine(
    adapter: FilterPicAdapter,
    file: AiFile,
    holder: FilterPicAdapter.FilterViewHolder?
): Bitmap {
    adapter.adapterData.getCachedBitmap(file)?.let {
        return it
    }
    withContext(Dispatchers.Main) {
        cropBitmapUpdateCoroutine(adapter, holder)
    }
    // A thumbScale of 200 gives a 300 pixel side in multi-page mode and 400 otherwise. The float
    // is truncated by toInt.
    val scale =
        if (adapter.isMultiPage()) adapter.thumbScale * 1.5f else adapter.thumbScale * 2.0f
    val width = scale.toInt()
    val bitmap = BitmapHelper.makeEvenSize(
        file.resizeAiImage(adapter.filterAdjustment, width, width)!!
    )
    // Only a weak reference is kept in the item holder, so this entry does not keep the bitmap
    // alive.
    adapter.adapterData.itemHolders[file.getFullPath()]?.let {
        it.bitmapRef = WeakReference(bitmap)
    }
    return bitmap
}
