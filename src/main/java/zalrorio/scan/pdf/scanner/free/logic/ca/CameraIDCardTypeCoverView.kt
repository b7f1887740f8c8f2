package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import app.enums.DocumentType

/**
 * The ID card part of the camera cover: the layout chooser and the type chosen ([currentType], a
 * document type id); the cover type tells the events which card is being made.
 */
class CameraIDCardTypeCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface TypeListener {
        fun onTypeSelected(typeId: Int)
    }

    fun interface ActionListener {
        fun onAction()
    }

    var typeListener: TypeListener? = null
    var listener: ActionListener? = null

    /** The document type id of the ID card layout chosen. */
    var currentType: Int = DocumentType.TYPE_CREATE_NEW_ID_CARD.typeId
        private set

    /** The cover shown: 10 an ID card, 11 a passport, anything else a one-sided card. */
    val coverType: Int
        get() = when (currentType) {
            DocumentType.TYPE_CREATE_NEW_ID_CARD.typeId -> 10
            DocumentType.TYPE_CREATE_NEW_ID_PASSPORT.typeId -> 11
            else -> 0
        }

    private val typeView = IDCardTypeView(context)

    init {
        addView(typeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        typeView.listener = IDCardTypeView.Listener { typeId ->
            typeListener?.onTypeSelected(typeId)
            setCameraIDCardType(typeId)
        }
    }

    fun setCameraIDCardType(typeId: Int) {
        currentType = typeId
        refreshCover()
    }

    fun refreshCover() {
        typeView.selectType(currentType)
    }

    companion object {
        fun refreshCover(view: CameraIDCardTypeCoverView) = view.refreshCover()
    }
}
