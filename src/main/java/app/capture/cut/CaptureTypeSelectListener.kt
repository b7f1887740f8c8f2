/*
 * Reacts to a capture type picked in the horizontal type strip. It marks the chosen label, hides
 * that item's new badge, logs the first OCR pick made by the user, and records OCR or erase picks
 * in settings. Only when the type differs from the current one does it switch the cover's document
 * type and refresh the cover and type UI. The views and types lists are read by the same index, so
 * they must match in order and length.
 */
package app.capture.cut

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.enums.CaptureType
import app.enums.DocumentType
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.ocr2.FeedbackUi
import app.scan.ScanHelpers
import analytics.EventLogger.logConcat3
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView
import zalrorio.scan.pdf.scanner.free.view.CaptureTypeHorizontalScrollView

class CaptureTypeSelectListener(
    private val views: ArrayList<View>,
    private val types: ArrayList<CaptureType>,
    private val coverView: CaptureCoverView,
    private val context: Context
) : CaptureTypeHorizontalScrollView.OnTypeSelectListener {
    override fun onTypeSelected(index: Int, fromUser: Boolean) {
        // Only the item at [index] is marked selected, and all others are cleared.
        var viewIndex = 0
        for (cur in views) {
            val wordView: AppCompatTextView = cur.findViewById(R.id.tv_word)
            wordView.isSelected = (viewIndex == index)
            viewIndex++
        }
        // The badge is hidden on every pick, even when the type is unchanged, because this runs
        // before the early return.
        val vNew: View? = views[index].findViewById<View>(R.id.capture_type_new_badge)
        vNew?.visibility = View.GONE
        val type = types[index]
        val kindOCR = fromUser
        // The OCR click is logged only for user picks and at most once per cover, because
        // ocrClickLogged is set afterwards; skipOcrClickLog suppresses the log altogether.
        if (type == CaptureType.OCR && kindOCR
            && !coverView.ocrClickLogged && !coverView.skipOcrClickLog
        ) {
            val isCloudOCR: String = if (FeedbackUi.canShowFeedback(context)) "cloud" else "local"
            logConcat3("ocr_click_from_", isCloudOCR, "_camera", "log", "ocrresult")
            coverView.ocrClickLogged = true
        }
        if (type == CaptureType.OCR) {
            AppSettings.getInstance(context).markOcrTypeSelected()
        }
        if (type == CaptureType.ERASE) {
            AppSettings.getInstance(context).markEraseTypeSelected()
        }
        // Picking the active type again stops here, so the document type and the cover are not
        // rebuilt.
        if (type == coverView.captureState.captureType) {
            return
        }
        when (type) {
            CaptureType.ID_CARD -> {
                val settings = AppSettings.getInstance(context)
                // The stored ID card choice is read from prefs only once and then cached in
                // settings; getInt gives -1 when the key is absent.
                if (settings.typeIdCardSelected == null) {
                    settings.typeIdCardSelected = PrefsManager.getInstance(settings.context).prefs
                        .getInt("type_id_card_selected", -1)
                }
                val defType = settings.typeIdCardSelected!!
                var idType = DocumentType.TYPE_CREATE_NEW_ID_CARD
                // Maps the stored id to an ID document type: the card, single or passport id gives
                // that type, and any other id, including -1, ends on single.
                if (defType != idType.typeId) {
                    idType = DocumentType.TYPE_CREATE_NEW_ID_SINGLE
                    if (defType != idType.typeId) {
                        if (defType == DocumentType.TYPE_CREATE_NEW_ID_PASSPORT.typeId) {
                            idType = DocumentType.TYPE_CREATE_NEW_ID_PASSPORT
                        }
                    }
                }
                coverView.changeDocType(idType)
                val view = coverView.idCardTypeCoverView
                // After the document type changes, the ID card cover is synced to the ID card type
                // now held in the capture state.
                view.setCameraIDCardType(coverView.captureState.idCardType)
            }
            else -> {
                val createNewType = ScanHelpers.toCreateNewType(type)
                coverView.changeDocType(createNewType)
            }
        }
        coverView.refreshCover(null, false)
        coverView.refreshTypeUi()
    }
}
