/*
 * Handles a tap on one colour swatch: unless that colour is already selected, it moves the
 * adapter's selection to it, refreshes the old and new rows, and passes the colour to the
 * adapter's callback.
 */
package app.textedit

import app.enums.toColorInt
import android.view.View
import app.enums.SignColor
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView

class ColorItemClickAction(val colorValue: Int, val adapter: ColorPickerAdapter, val position: Int, val colorItem: SignColor) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val selectedColor = adapter.selectedColor
        if (selectedColor != null && colorValue == selectedColor) {
            return
        }
        val colors = adapter.colors
        val size = colors.size
        var oldIndex = 0
        // Looks for the row holding the current selection; if none matches, as with the initial
        // -1, oldIndex stays 0 and row 0 is refreshed instead.
        for (index in 0..<size) {
            val rowColor = toColorInt(colors[index])
            val selected = adapter.selectedColor
            if (selected != null) {
                if (rowColor == selected) {
                    oldIndex = index
                    break
                }
            }
        }
        // Set before notifying, because rebinding reads selectedColor to mark each swatch as
        // selected or not.
        adapter.selectedColor = colorValue
        adapter.notifyItemChanged(oldIndex)
        adapter.notifyItemChanged(position)
        val i = WPSTextEditManagerView.ZERO_VALUE
        // The adapter's owner records the colour in its config and tells its font listener.
        adapter.onColorPicked(toColorInt(colorItem))
    }
}
