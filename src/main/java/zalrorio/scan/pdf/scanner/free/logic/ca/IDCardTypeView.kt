package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.capture.cut.IdCardTypeSelectAction
import app.enums.DocumentType
import zalrorio.scan.pdf.scanner.free.R

/**
 * The ID card layouts to choose from on the camera (one side, both sides, passport); a tap
 * selects one and tells the listener its document type id.
 */
class IDCardTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface Listener {
        fun onCardTypeSelected(typeId: Int)
    }

    var listener: Listener? = null
    var selectedIndex = 0

    private val types = listOf(
        DocumentType.TYPE_CREATE_NEW_ID_SINGLE.typeId to R.string.id_card_single_side,
        DocumentType.TYPE_CREATE_NEW_ID_CARD.typeId to R.string.id_card_both_sides,
        DocumentType.TYPE_CREATE_NEW_ID_PASSPORT.typeId to R.string.id_card_passport
    )

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        types.forEachIndexed { index, (_, label) ->
            val item = TextView(context).apply {
                setText(label)
                setPadding(24, 12, 24, 12)
            }
            val select = IdCardTypeSelectAction(this, index)
            item.setOnClickListener { select(this) }
            addView(item)
        }
        updateSelection()
    }

    /** The document type ids of the layouts, in the order shown. */
    fun getTypeValues(): List<Any> = types.map { it.first }

    /** Selects the layout with document type id [typeId], when it is one of them. */
    fun selectType(typeId: Int) {
        val index = types.indexOfFirst { it.first == typeId }
        if (index >= 0) {
            selectedIndex = index
            updateSelection()
        }
    }

    fun updateSelection() {
        for (i in 0 until childCount) {
            val item = getChildAt(i) as TextView
            item.isSelected = i == selectedIndex
            item.setTextColor(if (i == selectedIndex) Color.parseColor("#FF1977F8") else Color.WHITE)
        }
    }
}
