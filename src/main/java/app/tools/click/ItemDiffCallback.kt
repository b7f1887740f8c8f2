/*
 * Compares two snapshots of FileItemModel lists for RecyclerView's DiffUtil, which calls these
 * methods to work out list updates. Both lists are read by index only and never changed. Every
 * comparison catches out-of-range or other failures, logs them, and falls back to a negative
 * answer or an empty payload.
 */
package app.tools.click

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.bridge2.ErrorLogger

/**
 * Two entries are the same item when info.fileType and key match, and have the same contents when
 * FileItemModel equality holds. Any exception is logged and counts as "different".
 */
class ItemDiffCallback(
    val oldList: List<FileItemModel>,
    val newList: List<FileItemModel>,
) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        try {
            return oldList[oldPosition] == newList[newPosition]
        } catch (e: Exception) {
            ErrorLogger.log("ducbaits", e)
        }
        return false
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        try {
            val old = oldList[oldPosition]
            val newItem = newList[newPosition]
            return old.info.fileType == newItem.info.fileType &&
                old.key == newItem.key
        } catch (e: Exception) {
            ErrorLogger.log("ducaffa", e)
        }
        return false
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    /**
     * The payload carries one string under bd_key: bg when the two entries' file types differ and
     * kb when they match. If either item can't be read, the bundle is returned empty.
     */
    override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
        val bundle = Bundle()
        try {
            val old = oldList[oldPosition]
            val newItem = newList[newPosition]
            if (old.info.fileType != newItem.info.fileType) {
                bundle.putString("bd_key", "bg")
            } else {
                bundle.putString("bd_key", "kb")
            }
        } catch (e: Exception) {
            ErrorLogger.log("ducaffa", e)
        }
        return bundle
    }
}
