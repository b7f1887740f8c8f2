package app.filter

import ai.folder.AiFile
import android.graphics.Bitmap
import app.filter.group.BaseGroupAiFilter
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * What the filter screen's pages keep per page (by path): its filter, the adjustments the user
 * made under each filter type, and the last picture loaded for it.
 */
class FilterAdapterData {

    class ItemHolder(var filter: BaseGroupAiFilter) {
        /** The adjustments per filter type, so that switching back restores them. */
        val adjustValues = HashMap<FilterType, ArrayList<AdjustFilterTypeAndValueModel>>()
        var bitmapRef: WeakReference<Bitmap>? = null
        /** The page's document score from the classifier, once judged. */
        var mlScore: Float? = null
    }

    val itemHolders = HashMap<String, ItemHolder>()

    /** The keys of the server filter loads that failed. */
    val failedKeys = HashSet<String>()

    /** The page in view; pages further than one away are not preloaded. */
    var currentPosition = 0

    /** The page's last picture while it is still in memory. */
    fun getCachedBitmap(file: AiFile): Bitmap? =
        itemHolders[file.getFullPath()]?.bitmapRef?.get()?.takeIf { !it.isRecycled }

    fun isSkipped(position: Int): Boolean = abs(position - currentPosition) > 1
}
