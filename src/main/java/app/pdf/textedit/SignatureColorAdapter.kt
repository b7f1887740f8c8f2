/*
 * Shows a fixed palette of seven signature colors and tracks the selection by its packed color int
 * rather than by row. selectColor syncs the highlight from outside. A row click moves the
 * highlight and writes the color into the PDFTextEditManagerView reached through the callback. It
 * updates that view's config and text view, then calls onConfigChanged.
 */
package app.pdf.textedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.ColorCallback
import app.enums.SignColor
import util.toColorInt
import app.compat.setOnClick
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditManagerView
import zalrorio.scan.pdf.scanner.free.view.SignatureNewColorView

class SignatureColorAdapter(
    val context: Context,
    val callback: ColorCallback,
) : RecyclerView.Adapter<SignatureColorAdapter.ColorViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    val colors = ArrayList<SignColor>().apply {
        add(SignColor.GRAY)
        add(SignColor.BLACK)
        add(SignColor.BLUE)
        add(SignColor.RED)
        add(SignColor.ORANGE)
        add(SignColor.YELLOW)
        add(SignColor.GREEN)
    }

    /**
     * Packed color int of the highlighted entry, starting at -1. Rows compare against it in
     * onBindViewHolder.
     */
    var selectedColor = -1

    override fun getItemCount() = colors.size

    fun selectColor(color: Int) {
        if (selectedColor == color)
            return

        // Both positions default to row 0, so an old or new color absent from the palette, such as
        // the initial -1, just refreshes row 0. If a color occurs twice, the last match wins.
        var oldPosition = 0
        var newPosition = 0

        for (i in colors.indices) {
            if (colors[i].toColorInt() == selectedColor) {
                oldPosition = i
            }

            if (colors[i].toColorInt() == color) {
                newPosition = i
            }
        }

        selectedColor = color
        notifyItemChanged(oldPosition)
        notifyItemChanged(newPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val itemView = inflater.inflate(R.layout.item_signature_color, parent, false)
        // Forces each cell to fill the space its parent gives it, overriding the sizes from the
        // layout file.
        itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return ColorViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val colorOption = colors[position]
        val color = colorOption.toColorInt()
        holder.colorView.apply {
            setTextColor(color)

            // Selection is decided by color value, so it follows selectedColor regardless of row
            // order.
            isSelected = color == selectedColor
        }
        holder.itemView.setOnClick {
            // Clicking the already selected color does nothing.
            if (color != selectedColor) {
                var oldPosition = 0
                // This loop stops at the first match, and a -1 or unknown previous color leaves
                // row 0 to be refreshed.
                for (i in colors.indices) {
                    if (colors[i].toColorInt() == selectedColor) {
                        oldPosition = i
                        break
                    }
                }

                selectedColor = color

                notifyItemChanged(oldPosition)
                notifyItemChanged(position)

                // Apply the picked color to the text editor that owns this adapter
                val editView = callback.target as PDFTextEditManagerView
                // copy keeps the size and style flags and replaces only fontColor.
                editView.config = editView.config.copy(fontColor = colorOption.toColorInt())
                // When textEditView is null, only the config changes.
                editView.textEditView?.setFontColor(colorOption.toColorInt())
                // Runs after the new config is assigned, so the config it reads already holds the
                // picked color.
                editView.onConfigChanged()
            }
        }
    }

    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val colorView: SignatureNewColorView
                = view.findViewById(R.id.signatureColorView)
    }

}
