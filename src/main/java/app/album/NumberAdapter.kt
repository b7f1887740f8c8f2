/*
 * Adapter for a fixed strip of six number slots, where a slot shows its number only if its
 * position is listed in selected. Whoever changes selected must notify the adapter for the slots
 * to redraw.
 */
package app.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import zalrorio.scan.pdf.scanner.free.R

class NumberAdapter(context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    var selected: ArrayList<Int> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NumberViewHolder(inflater.inflate(R.layout.item_album_number, parent, false))

    override fun getItemCount(): Int = 6

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NumberViewHolder
        // Example: with selected [0, 2], slots one and three read 1 and 3, and the others are
        // hidden.
        val isSelect = selected.contains(position)
        holder.numberView.run {
            if (isSelect) {
                isVisible = true
                text = (position + 1).toString()
            } else {
                // Invisible, not gone, so an empty slot keeps its space; the visible branch undoes
                // this when a view is recycled.
                isInvisible = true
            }
        }
    }

    class NumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numberView: TextView = itemView.findViewById(R.id.number1)
    }
}
