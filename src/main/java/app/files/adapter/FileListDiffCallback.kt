package app.files.adapter

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.bridge2.ErrorLogger
import files.media.MediaFileModel

/**
 * A callback that calculates the difference between two lists of MediaFileModel items
 */
class FileListDiffCallback(
    private val oldItems: ArrayList<MediaFileModel>,  // Original list
    private val newItems: ArrayList<MediaFileModel>   // Updated list
) : DiffUtil.Callback() {

    /** Returns total items in the new list */
    override fun getNewListSize(): Int {
        return newItems.size
    }

    /** Returns total items in the old list */
    override fun getOldListSize(): Int {
        return oldItems.size
    }

    /** Checks if two items represent the same object (uses modifiedTimestamp as unique ID) */
    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        // An out-of-range position is logged and treated as a different item instead of crashing
        // the diff.
        try {
            val oldItem = oldItems[oldPos]
            val newItem = newItems[newPos]

            // Compare using modification date as unique identifier
            return oldItem.modifiedTimestamp == newItem.modifiedTimestamp
        } catch (e: Exception) {
            ErrorLogger.logError("ducaffa", e)
        }
        return false
    }

    /** Checks if two items have the same content */
    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        try {
            // This relies on MediaFileModel equality. It is only consulted for pairs that
            // areItemsTheSame already matched.
            return oldItems[oldPos] == newItems[newPos]
        } catch (e: Exception) {
            ErrorLogger.logError("ducbaits", e)
        }
        return false
    }

    /** Called when partial updates are possible (like for payload changes) */
    override fun getChangePayload(oldPos: Int, newPos: Int): Any? {
        // Payload bundle for a partial rebind
        return Bundle().apply {
            // DiffUtil asks for a payload only for matched items whose contents differ. Every such
            // change gets the same bundle, so the adapter can do a partial rebind.
            putString("bd_key", "bg")
        }
    }
}
