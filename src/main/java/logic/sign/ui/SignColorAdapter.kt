/*
 * RecyclerView adapter for the signature color picker. It holds a fixed list of seven colors and
 * tracks the selection as a color int. Each bound row gets a ColorSelectAction that updates that
 * int and asks the adapter to rebind the old and new rows, which then redraw their selected state.
 */
package logic.sign.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import colors.toColorValue
import app.compat.ViewUtils
import app.dispatch2.DispatchListener
import app.enums.SignColor
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.SignatureNewColorView

class SignColorAdapter(val context: Context, val selectionListener: DispatchListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    private val inflater = LayoutInflater.from(context)
    /**
     * Starts as BLACK's value, so the second entry is selected before any tap.
     */
    @ColorInt
    var selectedColor: Int = SignColor.BLACK.toColorValue()
    val colors = ArrayList<SignColor>()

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
        return colors.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ColorViewHolder
        val colorAt = colors[position]
        val colorInt = colorAt.toColorValue()
        val colorView = viewHolder.colorView

        colorView.setTextColor(colorInt)
        // Selection is decided by comparing color values, not positions.
        colorView.isSelected = colorInt == selectedColor
        // The action captures this position at bind time and uses it for its own
        // notifyItemChanged.
        ViewUtils.setClickAction(viewHolder.itemView, (ColorSelectAction(colorInt, this, position, colorAt)))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.color_select_item_layout, parent, false)
        val mLayoutParams = view.layoutParams
        // -1 is MATCH_PARENT for both sides, so each cell fills the space the layout manager gives
        // it.
        mLayoutParams.width = -1
        mLayoutParams.height = -1
        return ColorViewHolder(view)
    }

    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val colorView: SignatureNewColorView = view.findViewById<View>(R.id.color_select_item)!! as SignatureNewColorView
    }
}
