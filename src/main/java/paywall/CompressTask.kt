/*
 * Builds each caption page in code as a centred TextView filling the page, one page per item, so
 * the pager has as many pages as the list.
 */
package paywall

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The captions of a paywall's feature carousel, one page per item, kept in step with the picture
 * pages.
 */
class CompressTask(
    private val activity: Activity,
    private val items: List<LoaderRegistry>,
) : RecyclerView.Adapter<CompressTask.Holder>() {

    class Holder(@JvmField val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(activity)
        text.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        text.gravity = Gravity.CENTER
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val textRes = items[position].content?.textRes ?: 0
        // An item with no content or a textRes of 0 gets empty text; clearing it stops a recycled
        // holder from keeping the previous page's caption.
        if (textRes != 0) holder.text.setText(textRes) else holder.text.text = ""
    }
}
