/*
 * Binds a list of colour swatches in which the first two rows are fixed: row 0 is a picker swatch
 * tinted with defaultColor, row 1 is white, and each later row takes its colour from its string in
 * colors. selectedIndex decides which row draws the border, in both the full bind and the payload
 * bind. The payload bind repaints only the border, or the border plus row 0, and leaves click
 * listeners and margins alone. defaultColor, hidePickerIcon and useAltIcon are read at bind time,
 * so a change shows only after the affected row is rebound.
 */
package app.removebg.listeners

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dispatch.ItemClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity

/**
 * colors sets the row count and, from index 2 on, the swatch colours; selectedIndex is the row
 * drawn with the border.
 */
class ColorPickerAdapter(
    val activity: RemoveBgActivity,
    val colors: ArrayList<String>,
    var selectedIndex: Int,
) : RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder>() {
    /**
     * hidePickerIcon and useAltIcon only affect row 0: hiding wins over the icon choice, and
     * useAltIcon picks ic_eraser_color_picker over ic_color_picker_new.
     */
    var hidePickerIcon = false
    var useAltIcon = true
    var listener: RemoveBgActivity.RemoveBgColorListener? = null
    var layoutMode = 1
    /** The row selected before the last tap; it is redrawn unselected. */
    var previousPosition = selectedIndex
    /**
     * Row 0's tint; its starting value is also the background row 0 falls back to once this
     * becomes -1.
     */
    var defaultColor: Int = Color.parseColor("#E9EBF0")

    /** The colour of the picker (straw) row, the first row; the same value as defaultColor. */
    var strawColor: Int
        get() = defaultColor
        set(value) {
            defaultColor = value
        }

    /** Set once strawColor was changed, so the first row rebinds with it. */
    var strawColorUpdated = false

    /**
     * Looks up the three child views once per inflated row; a layout missing any of these ids
     * fails the non-null property at construction.
     */
    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val colorView: AppCompatImageView = view.findViewById(R.id.ivColor)
        val selectionBorder: View = view.findViewById(R.id.viewBorder)
        val pickerIcon: AppCompatImageView = view.findViewById(R.id.ivColorPicker)
    }


    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val viewHolder = holder
        // The border is set explicitly both ways because a recycled holder keeps the visibility of
        // the row it last showed.
        if (position == selectedIndex) {
            viewHolder.selectionBorder.visibility = View.VISIBLE
        } else {
            viewHolder.selectionBorder.visibility = View.GONE
        }
        when (position) {
            0 -> {
                // Picker swatch
                viewHolder.pickerIcon.visibility = View.VISIBLE
                viewHolder.colorView.setImageTintList(ColorStateList.valueOf(defaultColor))
                // -1 is opaque white (0xFFFFFFFF); in that case the background keeps the starting
                // colour, while any other value tints image and background alike.
                if (defaultColor == -1) {
                    viewHolder.colorView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E9EBF0")))
                } else {
                    viewHolder.colorView.setBackgroundTintList(ColorStateList.valueOf(defaultColor))
                }
                if (hidePickerIcon) {
                    viewHolder.pickerIcon.visibility = View.GONE
                } else {
                    viewHolder.pickerIcon.visibility = View.VISIBLE
                    if (useAltIcon) {
                        viewHolder.pickerIcon.setImageResource(R.drawable.ic_eraser_color_picker)
                    } else {
                        viewHolder.pickerIcon.setImageResource(R.drawable.ic_color_picker_new)
                    }
                }
            }
            1 -> {
                // Special white fill case
                viewHolder.pickerIcon.visibility = View.GONE
                viewHolder.colorView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
                viewHolder.colorView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E9EBF0")))
            }
            else -> {
                // Normal colors
                viewHolder.pickerIcon.visibility = View.GONE
                // Color.parseColor throws IllegalArgumentException on an unrecognised string, so
                // every entry from index 2 on must be a colour string; entries 0 and 1 are never
                // parsed.
                viewHolder.colorView.setImageTintList(ColorStateList.valueOf(Color.parseColor(colors[position])))
                viewHolder.colorView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colors[position])))
            }
        }
        // Each full bind attaches a new listener that captures this row's position, and payload
        // binds keep that listener.
        viewHolder.itemView.setOnClickListener(ItemClickListener(viewHolder, this, position, 2))
        val lastIndex = colors.size - 1
        val itemView = viewHolder.itemView
        // The cast holds because onCreateViewHolder inflates against the RecyclerView parent with
        // attachToRoot false, which gives the row RecyclerView.LayoutParams.
        val itemLayoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        // With three colours, row 2 is last and gets dimen_9 at the start and dimen_16 at the end,
        // while rows 0 and 1 get dimen_9 on both sides. Reassigning layoutParams requests a new
        // layout, so the margins take effect.
        if (position == lastIndex) {
            itemLayoutParams.setMarginStart(activity.resources.getDimensionPixelSize(R.dimen.renewal_dimen_9))
            itemLayoutParams.setMarginEnd(activity.resources.getDimensionPixelSize(R.dimen.renewal_dimen_16))
            itemView.layoutParams = itemLayoutParams
        } else {
            var dimensionPixelSize = activity.resources.getDimensionPixelSize(R.dimen.renewal_dimen_9)
            itemLayoutParams.setMarginEnd(dimensionPixelSize)
            itemLayoutParams.setMarginStart(dimensionPixelSize)
            itemView.layoutParams = itemLayoutParams
        }
        return
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        return ColorViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.item_remove_bg_color,
                parent,
                false
            )
        )
    }

    /**
     * Only payloads[0] is examined. An Int 1 redraws just the border, 2 also repaints row 0's tint
     * and icon, and any other Int does nothing. An empty list or a non-Int first payload falls
     * back to the full bind.
     */
    override fun onBindViewHolder(holder: ColorViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty() && payloads[0] is Int) {
            val payloadType = payloads[0] as Int
            val viewHolder = holder
            if (payloadType == 1) {
                if (position == selectedIndex) {
                    viewHolder.selectionBorder.visibility = View.VISIBLE
                } else {
                    viewHolder.selectionBorder.visibility = View.GONE
                }
            }
            if (payloadType == 2) {
                if (position == selectedIndex) {
                    viewHolder.selectionBorder.visibility = View.VISIBLE
                } else {
                    viewHolder.selectionBorder.visibility = View.GONE
                }
                // Other rows stop here with only the border updated, since their colours do not
                // read any adapter field.
                if (position == 0) {
                    // picker item
                    viewHolder.pickerIcon.visibility = View.VISIBLE
                    viewHolder.colorView.setImageTintList(ColorStateList.valueOf(defaultColor))
                    if (defaultColor == -1) {
                        viewHolder.colorView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E9EBF0")))
                    } else {
                        viewHolder.colorView.setBackgroundTintList(ColorStateList.valueOf(defaultColor))
                    }
                    if (hidePickerIcon) {
                        viewHolder.pickerIcon.visibility = View.GONE
                    } else {
                        viewHolder.pickerIcon.visibility = View.VISIBLE
                        if (useAltIcon) {
                            viewHolder.pickerIcon.setImageResource(R.drawable.ic_eraser_color_picker)
                        } else {
                            viewHolder.pickerIcon.setImageResource(R.drawable.ic_color_picker_new)
                        }
                    }
                    return
                } else {
                    return
                }
            }
            return
        }
        onBindViewHolder(holder, position)
    }
}
