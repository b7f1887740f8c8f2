/*
 * Shows square thumbnails followed by an optional add cell. A position inside paths is a photo
 * (type 0) and any later position is the add cell (type 1). The adapter never edits paths itself:
 * a tap passes the photo's position to the listener, which must change the list and notify the
 * adapter.
 */
package feedback

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The feedback photos: one cell per path, tapping a photo removes it; while [canAddMore] a last
 * "+" cell asks [actionListener] to add one.
 */
class PhotoAdapter(
    val paths: ArrayList<String>,
    val actionListener: PhotoActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface PhotoActionListener {
        fun onPhotoRemoved(position: Int)
        fun onAddPhotoClicked()

        /** The add cell's action. */
        fun onPhotoAction() = onAddPhotoClicked()
    }

    /**
     * Changing the value refreshes the whole list, because the add cell appears or vanishes at the
     * end; setting the same value again does nothing.
     */
    var canAddMore: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    private class Holder(view: android.view.View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int = if (position < paths.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 72 dp in pixels, for example 216 at density 3.0. The gap after each cell is an eighth of
        // that.
        val size = (72 * parent.resources.displayMetrics.density).toInt()
        val view = if (viewType == 0) {
            ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        } else {
            TextView(parent.context).apply {
                text = "+"
                gravity = Gravity.CENTER
                textSize = 28f
                setBackgroundColor(Color.parseColor("#EEF2F8"))
            }
        }
        view.layoutParams = RecyclerView.LayoutParams(size, size).apply { marginEnd = size / 8 }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (view is ImageView) {
            // Decodes a quarter of each side, one sixteenth of the pixels, which is enough for a
            // thumbnail this size.
            val options = BitmapFactory.Options().apply { inSampleSize = 4 }
            view.setImageBitmap(BitmapFactory.decodeFile(paths[position], options))
            view.setOnClickListener {
                // The position is read when the tap happens, since earlier removals shift the
                // cells. A holder that is no longer bound gives a position outside the indices and
                // is ignored.
                val at = holder.bindingAdapterPosition
                if (at in paths.indices) actionListener.onPhotoRemoved(at)
            }
        } else {
            view.setOnClickListener { actionListener.onPhotoAction() }
        }
    }

    override fun getItemCount(): Int = paths.size + if (canAddMore) 1 else 0
}
