package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.capture.cut.CaptureCoverClickAction
import app.capture.cut.CaptureTypeSelectListener
import app.enums.CaptureType
import app.enums.DocumentType
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.CaptureTypeHorizontalScrollView

/**
 * The cover of the camera screen: besides the page counter it holds the capture mode
 * (document, OCR, ID card, erase) and the kind of document the next pages go into.
 */
class CaptureCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseCaptureCoverView(context, attrs) {

    /** The document type, capture mode and ID card layout chosen on the cover. */
    class CoverState {
        var docType: DocumentType = DocumentType.TYPE_CREATE_NEW
        val captureType: CaptureType get() = docType.captureType
        var idCardType: Int = DocumentType.TYPE_CREATE_NEW_ID_CARD.typeId
    }

    val captureState = CoverState()

    /** The ID card layout chooser, shown in the ID card mode. */
    val idCardTypeCoverView = CameraIDCardTypeCoverView(context).also {
        it.visibility = View.GONE
        // The layout chosen (one side, both sides, passport) is the type the next pages are taken as.
        it.typeListener = CameraIDCardTypeCoverView.TypeListener { typeId ->
            changeDocType(ScanHelpers.typeFromValue(typeId))
            refreshTypeUi()
        }
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The document type sample of the capture guide, hidden until the sample is chosen. */
    val docTypeDemoView = DocTypeDemoView(context).also {
        it.visibility = View.GONE
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The radar shown while the sample page is being shot, and the one shown when it is done. */
    val captureRadarView = View(context).also {
        it.visibility = View.GONE
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
    val finishRadarView = View(context).also {
        it.visibility = View.GONE
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The gallery options at the bottom of the cover: the pages taken so far. */
    val bottomOptionGalleryLayout: View get() = coverFileView

    /** The row of capture types above the shutter; a tap on one switches to it. */
    private val svCaptureTypes = CaptureTypeHorizontalScrollView(context).also { sv ->
        // White on the dark cover; the chosen mode (marked selected) in blue.
        val wordColors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(0xFF1977F8.toInt(), Color.WHITE))
        val types = arrayListOf(CaptureType.NORMAL_DOC, CaptureType.OCR, CaptureType.ID_CARD, CaptureType.ERASE)
        val items = ArrayList<View>()
        val row = LinearLayout(context)
        types.forEachIndexed { index, type ->
            val item = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
            item.addView(AppCompatTextView(context).apply { id = R.id.tv_word; text = type.name; setTextColor(wordColors); setPadding(24, 8, 24, 8) })
            item.addView(View(context).apply { id = R.id.capture_type_new_badge; visibility = View.GONE })
            item.setOnClickListener(CaptureCoverClickAction(this, type, index, 0))
            row.addView(item)
            items.add(item)
        }
        sv.addView(row)
        sv.onTypeSelectListener = CaptureTypeSelectListener(items, types, this, context)
        addView(sv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
            bottomMargin = (100 * resources.displayMetrics.density).toInt()
        })
    }

    fun getSvCaptureTypes(): CaptureTypeHorizontalScrollView = svCaptureTypes

    /** True once the OCR mode's first tap was logged, or when it must not be. */
    var ocrClickLogged = false
    var skipOcrClickLog = false

    /** True while a shot is being processed, so that the mode cannot change. */
    var typeSwitchLocked = false
    private var experienceProcessing = false

    fun changeDocType(type: DocumentType) {
        captureState.docType = type
        // the camera takes its next pages as this type
        (context as? CaptureActivity)?.thisLogic?.docType = type
        if (type.captureType == CaptureType.ID_CARD) captureState.idCardType = type.typeId
    }

    /** The mode the screen opens in. */
    fun setPreSelectedState(type: DocumentType) {
        changeDocType(type)
        refreshTypeUi()
    }

    /** While the sample document is processed, the mode is locked. */
    fun setIsExperienceProcessing(processing: Boolean) {
        experienceProcessing = processing
        typeSwitchLocked = processing
    }

    /** Shows the cover for the chosen document type; [page] is the page just taken, if any. */
    fun refreshCover(page: Any?, animate: Boolean) {
        showBatchPreview()
    }

    /** The counter is shown only for types that take more than one page. */
    fun refreshTypeUi() {
        idCardTypeCoverView.visibility = if (captureState.captureType == CaptureType.ID_CARD) View.VISIBLE else View.GONE
        if (captureState.docType.maxCount <= 1) {
            batchPreviewPreIV.visibility = View.GONE
            batchPreviewCountTV.visibility = View.GONE
        } else {
            showBatchPreview()
        }
    }

    /** The picture has flown into the counter. */
    fun onShrinkAnimationEnd() {
        coverFileView.visibility = View.GONE
        showBatchPreview()
        onBatchPreviewShown()
    }

    fun onBatchPreviewShown() {
        typeSwitchLocked = experienceProcessing
        setPanelEnabled(true)
    }

    companion object {
        fun updateCover(view: CaptureCoverView) = view.refreshCover(null, false)

        /** The cover's tap: the listener opens the pages taken. */
        fun onCoverClick(view: CaptureCoverView, clicked: View) {
            view.listener?.onCoverClick()
        }
    }
}
