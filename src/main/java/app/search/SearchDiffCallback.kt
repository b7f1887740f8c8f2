/*
 * Gives DiffUtil the old and new adapter row lists, matching rows by equality of their AdapterData
 * values; two null entries also match.
 */
package app.search

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil

class SearchDiffCallback(
    val oldList: List<FileSearchAdapter.AdapterData?>,
    val newList: List<FileSearchAdapter.AdapterData?>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }


    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        val oldData = oldList[oldItemPosition]
        val newData = newList[newItemPosition]
        return oldData == newData
    }

    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        // Always false, so every pair matched by areItemsTheSame is dispatched as a change
        // carrying the Bundle from getChangePayload.
        return false
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val bundle = Bundle()
        bundle.putString("key", "payload")
        return bundle
    }
}
