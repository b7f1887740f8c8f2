/*
 * Result of a photo save: the transform, null on failure, and whether the save failed with an
 * IOException.
 */
package camera

import android.graphics.Rect

data class SaveResult(
    val transform: Triple<Rect,Float,Float>?,
    val isStorageError: Boolean
)
