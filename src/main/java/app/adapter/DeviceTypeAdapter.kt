/*
 * Shows each device type as a plain text row and marks the row equal to [selected] as selected.
 * Binding reads [selected] each time, so a change in selection shows only once the rows are bound
 * again.
 */
package app.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.capture.cut.CaptureCoverClickAction
import app.device.DeviceType

/** Rows of [items], one of them [selected]; a tap selects its row (CaptureCoverClickAction kind 1). */
class DeviceTypeAdapter(val items: List<DeviceType>, var selected: DeviceType) : RecyclerView.Adapter<DeviceTypeAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.name
        holder.text.isSelected = item == selected
        /**
         * The listener is set again on every bind, so a recycled row carries the item and position
         * of its current place.
         */
        holder.text.setOnClickListener(CaptureCoverClickAction(this, item, position, 1))
    }

    override fun getItemCount(): Int = items.size
}
