/*
 * Each row is a text view built in code rather than inflated from a layout. The row count follows
 * items directly, so changes to items show only after the adapter is notified.
 */
package app.update

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

/** The update dialog's list of release highlights, one line each with a bullet. */
class FileCounts(val context: Context) : RecyclerView.Adapter<FileCounts.Holder>() {

    val items = ArrayList<String>()

    class Holder(val text: AppCompatTextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = AppCompatTextView(parent.context)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // The 4 is in raw pixels and is not scaled by screen density.
        tv.setPadding(0, 4, 0, 4)
        return Holder(tv)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Position indexes items directly, so items must not shrink between the count and binding.
        holder.text.text = "\u2022 " + items[position]
    }

    override fun getItemCount(): Int = items.size
}
