/*
 * Handles a tap on one pen-color swatch. It acts only while the holder is still bound and the
 * swatch isn't already the selection. It then makes the swatch's color the adapter's selection and
 * stores it in settings and preferences. Next it refreshes the old swatch's ring through payload
 * 1, and finally applies the color to the pad and the color indicator.
 */
package app.signature.ui

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.enums.SignColor
import app.enums.toColorInt
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.utils.safeAdapterPosition

class ColorPickClickListener(
    private val holder: ColorPickerAdapter.ColorViewHolder,
    private val adapter: ColorPickerAdapter,
    private val position: Int,
    private val penColor: SignColor
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val adapterPosition = holder.safeAdapterPosition()
        val clickedColor = adapter.colors[position]
        if (adapterPosition != -1 && clickedColor != adapter.selectedColor) {
            // The tapped swatch shows its ring directly instead of waiting for a rebind.
            holder.selectionRing.setVisibility(View.VISIBLE)
            // The old selection's index is read before selectedColor is overwritten, so that
            // swatch's ring can be cleared.
            val indexOf = adapter.colors.indexOf(adapter.selectedColor)
            val newColor = penColor
            adapter.selectedColor = newColor
            // Remember the chosen pen color
            val settings = AppSettings.getInstance(adapter.signatureActivity)
            settings.setSignColor(newColor)
            PrefsManager.getInstance(settings.context).putString("sign_color", newColor.name)
            adapter.notifyItemChanged(indexOf, 1)
            val hostActivity: AddSignatureActivity = adapter.hostActivity
            hostActivity.signaturePad().setPenColor(toColorInt(newColor))
            (hostActivity.colorIndicator.value as AppCompatImageView)
                .setImageTintList(ColorStateList.valueOf(toColorInt(newColor)))
        }
    }
}
