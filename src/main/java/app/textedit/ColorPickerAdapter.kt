/*
 * Shows a fixed palette of seven colours in a RecyclerView and tracks the selected one by its
 * colour int. Binding gives each row a ColorItemClickAction, which changes the selection and calls
 * onColorPicked; selectColor changes it without calling onColorPicked. Both paths store the value
 * in selectedColor and notify two rows, the old and the new selection, whose bind then sets each
 * swatch's selected state.
 */
package app.textedit

import app.enums.toColorInt
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import app.enums.SignColor
import zalrorio.scan.pdf.scanner.free.view.SignatureNewColorView
import zalrorio.scan.pdf.scanner.free.R

class ColorPickerAdapter(val context: Context, val onColorPicked: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val colors: ArrayList<SignColor> = ArrayList<SignColor>()
    /**
     * Compared by value with each row's colour int when binding; null never marks a row as
     * selected.
     */
    var selectedColor: Int? = -1

    init {
        this.colors.add(SignColor.GRAY)
        this.colors.add(SignColor.BLACK)
        this.colors.add(SignColor.BLUE)
        this.colors.add(SignColor.RED)
        this.colors.add(SignColor.ORANGE)
        this.colors.add(SignColor.YELLOW)
        this.colors.add(SignColor.GREEN)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    fun selectColor(color: Int?) {
        if (this.selectedColor == color) {
            return
        }
        val colors = this.colors
        val size = colors.size
        var oldIndex = 0
        var newIndex = 0
        // Scans every row without stopping, so if two rows shared a colour int the later index
        // would win; an old or new colour not in the palette leaves its index at 0, so row 0 is
        // refreshed.
        for (index in 0..<size) {
            val colorValue = toColorInt(colors.get(index))
            val selectedColor = this.selectedColor
            if (selectedColor != null) {
                if (colorValue == selectedColor) {
                    oldIndex = index
                }
            }
            val colorValue2 = toColorInt(colors.get(index))
            if (color != null) {
                if (colorValue2 == color) {
                    newIndex = index
                }
            }
        }
        this.selectedColor = color
        notifyItemChanged(oldIndex)
        notifyItemChanged(newIndex)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val colorHolder = holder as ColorPickerAdapter.ColorViewHolder
        val signColor = this.colors[position]
        val colorValue = toColorInt(signColor)
        colorHolder.swatch.setTextColor(colorValue)
        val selectedColor = this.selectedColor
        colorHolder.swatch.setSelected(selectedColor != null && colorValue == selectedColor)
        // A new click action is made on every bind, capturing this row's colour and position at
        // that time.
        ViewUtils.bindClick(colorHolder.itemView, ColorItemClickAction(colorValue, this, position, signColor))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = this.inflater.inflate(R.layout.item_text_color, parent, false)
        // -1 is MATCH_PARENT; the layout params exist because the row was inflated against parent
        // with attachToRoot false.
        inflate.getLayoutParams().width = -1
        inflate.getLayoutParams().height = -1
        return ColorPickerAdapter.ColorViewHolder(inflate)
    }

    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swatch: SignatureNewColorView = view.findViewById(R.id.color_swatch)
    }
}
