/*
 * Backs a RecyclerView of seven fixed pen-color swatches for the signature screen. The selection
 * starts from the color saved in AppSettings. Each full bind tints a swatch, shows its ring only
 * when it matches selectedColor, and attaches a ColorPickClickListener that changes the selection.
 * Rebinds with payload 1 only toggle the ring, which lets the listener refresh the old swatch
 * without redoing its tints.
 */
package app.signature.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.enums.SignColor
import app.enums.toColorInt
import app.filedata.AppSettings
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity

/**
 * Both parameters are AddSignatureActivity. signatureActivity supplies the inflater, resources and
 * settings, while hostActivity supplies the pad and color indicator that the listener updates.
 */
class ColorPickerAdapter(
    val signatureActivity: AddSignatureActivity,
    val hostActivity: AddSignatureActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(signatureActivity)
    val colors: ArrayList<SignColor> = ArrayList<SignColor>()
    /**
     * If this is null or not in colors, no swatch shows a ring.
     */
    var selectedColor: SignColor? = AppSettings.getInstance(this.signatureActivity).getSignColor()

    /**
     * This order fixes each swatch's position, and the click listener finds the old selection by
     * indexOf on this list.
     */
    init {
        colors.add(SignColor.GRAY)
        colors.add(SignColor.BLACK)
        colors.add(SignColor.BLUE)
        colors.add(SignColor.RED)
        colors.add(SignColor.ORANGE)
        colors.add(SignColor.YELLOW)
        colors.add(SignColor.GREEN)
    }

    override fun getItemCount(): Int {
        return this.colors.size
    }

    override fun onBindViewHolder(recyclerView: RecyclerView.ViewHolder, i: Int) {
        val holder = recyclerView as ColorViewHolder
        val color = colors.get(i)
        val current = selectedColor
        val selectionRing = holder.selectionRing
        if (color == current) {
            selectionRing.setVisibility(View.VISIBLE)
        } else {
            selectionRing.setVisibility(View.GONE)
        }
        val colorInt = toColorInt(color)
        val checkImage = holder.checkImage
        val colorImage = holder.colorImage
        // White gets a grey background so it stays visible
        if (colorInt == Color.WHITE) {
            checkImage.setVisibility(View.GONE)
            colorImage.setImageTintList(ColorStateList.valueOf(colorInt))
            colorImage.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E9EBF0")))
        } else {
            checkImage.setVisibility(View.GONE)
            colorImage.setImageTintList(ColorStateList.valueOf(colorInt))
            colorImage.setBackgroundTintList(ColorStateList.valueOf(colorInt))
        }
        // A new listener is made on every full bind, capturing this position and color.
        holder.itemView.setOnClickListener(
            ColorPickClickListener(
                holder,
                this,
                i,
                color
            )
        )
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflate = inflater.inflate(
            R.layout.item_sign_color, viewGroup, false
        )
        val layoutParams = inflate.getLayoutParams()
        val activity = this.signatureActivity
        // The item size comes from dimension resources and overrides whatever the layout root's
        // params set.
        layoutParams.width = activity.getResources().getDimension(R.dimen.sign_color_item_width).toInt()
        inflate.getLayoutParams().height = activity.getResources().getDimension(R.dimen.sign_color_item_height).toInt()
        return ColorViewHolder(inflate)
    }

    /**
     * An empty payload list, or one whose first item isn't an Int, falls through to super, which
     * runs the two-argument full bind.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int, list: MutableList<Any>) {
        val holder = viewHolder as ColorViewHolder
        // Payload 1 only refreshes the selection ring
        if (!list.isEmpty() && list.get(0) is Int) {
            val payload = list.get(0)
            // An Int payload other than 1 leaves the view untouched.
            if ((payload as Int) == 1) {
                val color = colors.get(i)
                val current = selectedColor
                val selectionRing = holder.selectionRing
                if (color == current) {
                    selectionRing.setVisibility(View.VISIBLE)
                } else {
                    selectionRing.setVisibility(View.GONE)
                }
            }
        } else {
            super.onBindViewHolder(holder, i, list)
        }
    }

    /**
     * Holds the swatch image, its selection ring and the check image found in item_sign_color.
     */
    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val colorImage: AppCompatImageView
        val selectionRing: View
        val checkImage: AppCompatImageView

        init {
            colorImage = view.findViewById(R.id.iv_sign_color)
            selectionRing = view.findViewById(R.id.view_sign_color_selected)
            checkImage = view.findViewById(R.id.iv_sign_color_check)
        }
    }
}
