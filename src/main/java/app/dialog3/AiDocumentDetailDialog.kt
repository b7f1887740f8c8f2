/*
 * Bottom sheet that shows one AI document's preview, file count, date and editable name, and
 * routes each action row to a DetailActionListener callback. initViews does all the work: it sets
 * the pro badge, binds single-click handlers, fills the labels, then picks a layout by file count.
 * The four Detail*ClickListener classes call this dialog's listener and then dismiss it, so each
 * of those actions closes the sheet.
 */
package app.dialog3

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import ai.folder.AiDocument
import ai.folder.AiFile
import app.ai.file.loadAiFileImage
import app.actions.RenameActionCallback as RenameCallback
import app.compat.ViewUtils
import app.filedata.AppSettings
import office.layout.LayoutHelper
import app.imagecrop.OcrResult
import app.media.DispatchHandler
import app.ocr2.FeedbackUi
import app.fileutil.PrefsManager
import app.ui.click.ActionLambda
import app.ui.click.ClickActionHandler
import app.ui.click.ViewClickHandler
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import app.fileutil.PackageInfoUtil.getVersionCode
import zalrorio.scan.pdf.scanner.free.utils.isOcrAvailable
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.R

class AiDocumentDetailDialog(
    val activity: Activity,
    val aiDocument: AiDocument,
    val listener: DetailActionListener
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    public override fun getLayoutId(): Int = R.layout.dialog_ai_document_detail

    public override fun onShow() {
    }

    public override fun initViews() {
        // The badge logic sits in a labeled run block so return@badge can skip the debug check
        // once the version-code path has shown the badge; a missing view skips it all.
        val proIcon = findViewById<AppCompatImageView?>(R.id.detail_iv_pro)
        if (proIcon != null) {
            run badge@{
                // Only version codes below 86 consult the stored flag; a code of 90 goes straight
                // to the debug check, while 80 with the flag false shows the badge and stops.
                if (getVersionCode(activity) < 86L) {
                    val settings = AppSettings.provider.getInstance(activity)
                    // The flag is read lazily: while the settings field is null it is loaded from
                    // the "pb_isgtt" preference, defaulting to false, and stored back on settings
                    // before use.
                    if (settings.reservedFlag16 == null) {
                        settings.reservedFlag16 = PrefsManager.getInstance(settings.context).getBoolean("pb_isgtt", false)
                    }
                    val flag = settings.reservedFlag16!!
                    if (!flag) {
                        proIcon.setVisibility(View.VISIBLE)
                        return@badge
                    }
                }
                // Reached when the version code is 86 or above or the flag is true; the badge then
                // follows DebugChecks alone, visible when enabled and gone otherwise.
                if (!DebugChecks.factory.getInstance(activity).isEnabled()) {
                    proIcon.setVisibility(View.GONE)
                } else {
                    proIcon.setVisibility(View.VISIBLE)
                }
            }
        }

        findViewById<View?>(R.id.dialog_iv_close)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ViewClickHandler(this, 22)) }

        val renameView = findViewById<RenameLayoutView?>(R.id.rename_layout_view)
        renameView?.setFontFamily(R.font.poppins_medium)
        renameView?.setFontSize(R.dimen.detail_rename_text_size)
        renameView?.setRenameClickListener(RenameCallback(this, 13))

        findViewById<View?>(R.id.detail_tv_rename)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler(this, 21)) }
        findViewById<View?>(R.id.detail_ll_pro)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ActionLambda(6, proIcon, this)) }
        val cardDetail = findViewById<View?>(R.id.detail_card_export)
        // kind 1 listeners: cardDetail exports, R.id.detail_ll_save saves, R.id.detail_ll_rename renames, ocrAction
        // edits.
        cardDetail?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailPrimaryClickListener(this, 1)) }
        findViewById<View?>(R.id.detail_ll_save)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailSecondaryClickListener(this, 1)) }
        findViewById<View?>(R.id.detail_ll_rename)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailTertiaryClickListener(this, 1)) }
        val ocrAction = findViewById<View?>(R.id.detail_ll_ocr)
        ocrAction?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailWindowClickListener(this, 1)) }
        // Kind 0 of the same four listener classes binds open, translate, share and delete; each
        // notifies the listener first and dismisses afterward.
        findViewById<View?>(R.id.detail_tv_open)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailPrimaryClickListener(this, 0)) }
        findViewById<View?>(R.id.detail_tv_translate)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailSecondaryClickListener(this, 0)) }
        findViewById<View?>(R.id.detail_tv_share)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailTertiaryClickListener(this, 0)) }
        findViewById<View?>(R.id.detail_tv_delete)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailWindowClickListener(this, 0)) }

        val ivPreview = findViewById<AppCompatImageView?>(R.id.detail_iv_preview)
        val tvFilesCount = findViewById<AppCompatTextView?>(R.id.detail_tv_file_count)
        val tvDate = findViewById<AppCompatTextView?>(R.id.detail_tv_date)

        // The preview uses the first file of the sorted list; an empty document gives null, so no
        // image is loaded and the view keeps its layout content.
        val firstFile: AiFile? = aiDocument.getFileListSorted().firstOrNull()

        if (firstFile != null && ivPreview != null) {
            ivPreview.loadAiFileImage(activity, firstFile)
        }

        tvFilesCount?.text = aiDocument.fileList.size.toString()
        renameView?.setFileName(aiDocument.displayName)
        renameView?.setMaxLines(2)

        tvDate?.text = LayoutHelper.formatDate(aiDocument.createTime)

        // Exactly one file hides translate, share and the card sections, then decides on OCR; zero
        // files, or two or more, skip this branch and take the multi-file layout below.
        if (aiDocument.fileList.size == 1) {

            findViewById<View?>(R.id.detail_tv_translate)?.setVisibility(View.GONE)
            findViewById<View?>(R.id.detail_divider_translate)?.setVisibility(View.GONE)
            findViewById<View?>(R.id.detail_card_more)?.setVisibility(View.GONE)
            cardDetail?.setVisibility(View.GONE)
            findViewById<View?>(R.id.detail_tv_share)?.setVisibility(View.GONE)
            findViewById<View?>(R.id.detail_divider_share)?.setVisibility(View.GONE)
            findViewById<View?>(R.id.detail_ll_card)?.setVisibility(View.GONE)

            if (isOcrAvailable(context)) {
                ocrAction?.setVisibility(View.VISIBLE)

                val firstImage = aiDocument.fileList.getOrNull(0)
                if (firstImage != null) {

                    val ocrResult: OcrResult? = firstImage.ocrResult
                    val ocrText = ocrResult?.detectText
                    val hasOcr = ocrText != null

                    // With detected text the label follows isNetOCR: true gives "cloud", false
                    // gives "local". Without text, including an OcrResult whose detectText is
                    // null, FeedbackUi.canShowFeedback decides. For example, text present and
                    // isNetOCR false logs the pieces "ocr_show_from_", "local", "_filedetail".
                    val source = if (hasOcr) {
                        if (ocrResult?.isNetOCR == true) "cloud" else "local"
                    } else if (FeedbackUi.canShowFeedback(activity)) {
                        "cloud"
                    } else {
                        "local"
                    }

                    DispatchHandler.logConcat3("ocr_show_from_", source, "_filedetail", "log", "ocrresult")
                }

            } else {
                ocrAction?.setVisibility(View.GONE)
                findViewById<View?>(R.id.detail_divider_ocr)?.setVisibility(View.GONE)
            }

            // Returning here stops the multi-file settings below from overriding the single-file
            // visibility just applied.
            return
        }

        // Multi-file layout: OCR is hidden and the export card is set visible whatever its layout
        // default.
        ocrAction?.setVisibility(View.GONE)

        cardDetail?.setVisibility(View.VISIBLE)

    }

    /**
     * Callbacks fired by the Detail*ClickListener classes before they dismiss the dialog;
     * onDocumentAction has an empty default body, so implementers may omit it.
     */
    interface DetailActionListener {
        fun onEditClicked()

        fun onOpenClicked()

        fun onDeleteClicked()

        fun onExportClicked()

        fun onTranslateClicked()

        fun onSaveClicked()

        fun onShareClicked()

        fun onRenameClicked()

        fun onOpenDetails()

        fun onToggle(isPrivate: Boolean)

        /** The no-watermark option was chosen. */
        fun onDocumentAction() {}
    }
}
