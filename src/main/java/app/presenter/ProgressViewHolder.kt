/*
 * Holds the child views of a file row that can show a thumbnail, progress, a check icon, a badge,
 * name, status, size, a divider and an action button. ShareProgressBinder writes the status text,
 * check icon, progress bar and thumbnail of this holder.
 */
package app.presenter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import zalrorio.scan.pdf.scanner.free.R

class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumbnail: AppCompatImageView = itemView.findViewById(R.id.thumbnail)
    val progressBar: View = itemView.findViewById(R.id.progressBar)
    val checkIcon: View = itemView.findViewById(R.id.checkIcon)
    val badge: View = itemView.findViewById(R.id.pdf_badge)
    val nameText: AppCompatTextView = itemView.findViewById(R.id.fileName)
    val statusText: AppCompatTextView = itemView.findViewById(R.id.date)

    /**
     * Property initializers and this block run in declaration order. Construction fails if
     * moreIcon is missing or is not an AppCompatImageView, because the cast targets a non-null
     * type.
     */
    init {
        // looked up and type-checked, but not kept
        itemView.findViewById<View>(R.id.moreIcon) as AppCompatImageView
    }

    val divider: View = itemView.findViewById(R.id.divider)
    val actionButton: View = itemView.findViewById(R.id.btnShare)

    val sizeText: AppCompatTextView = itemView.findViewById(R.id.fileSize)
}
