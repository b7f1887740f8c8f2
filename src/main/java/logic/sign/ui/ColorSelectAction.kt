/*
 * Click handler for one color swatch: it moves the adapter's selection to this swatch and recolors
 * the signature currently being edited.
 */
package logic.sign.ui

import app.ui.actions.ViewActionHandler
import android.view.View
import colors.toColorValue
import app.enums.SignColor
import zalrorio.scan.pdf.scanner.free.logic.signature.BottomSignOptionViewGroup

class ColorSelectAction(private val colorInt: Int, private val adapter: SignColorAdapter, private val position: Int, private val colorData: SignColor) : Function1<View, Unit> {

    override fun invoke(view: View) {

        val oldSelectedColor = adapter.selectedColor
        // Tapping the already selected color does nothing, so no rows rebind and no change
        // callbacks fire.
        if (colorInt != oldSelectedColor) {
            // The old row is found by value before selectedColor is overwritten, and it stays 0 if
            // no entry matches; for example, with BLACK selected and RED tapped, rows 1 and 3 are
            // refreshed.
            var previousPosition = 0
            for (i in adapter.colors.indices) {
                val colorAt = adapter.colors[i]
                if (colorAt.toColorValue() == adapter.selectedColor) {
                    previousPosition = i
                    break
                }
            }
            adapter.selectedColor = colorInt
            adapter.notifyItemChanged(previousPosition)
            adapter.notifyItemChanged(this.position)
            val optionGroup = adapter.selectionListener.target as BottomSignOptionViewGroup
            // onChangeStart and onChangeEnd bracket the recolor, and each is skipped when no
            // signature listener is set.
            optionGroup.signatureListener?.onChangeStart()
            // Apply the new color to the signature being edited
            optionGroup.signatureListener?.let { listener ->
                val color = colorData.toColorValue()
                val signatureView = listener.signView
                signatureView.refreshPathSignColor(color)
                val sourceSignBitmap = signatureView.sourceSignBitmap
                val signStyle = listener.info
                val strokeWidth = signStyle.strokeWidth * 1.0f
                val alpha = signStyle.color
                val callback = ViewActionHandler(signatureView, 9)
                listener.activity.refreshBitmapSize(sourceSignBitmap, strokeWidth, alpha, callback)
                signatureView.isPreSign()
            }
            optionGroup.signatureListener?.onChangeEnd()
        }
    }
}
