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

/**
 * A bottom sheet showing a document's preview, file count and date. Every action forwards to
 * listener and dismisses the sheet.
 */
class AiDocumentDetailDialog(
    val activity: Activity,
    val aiDocument: AiDocument,
    val listener: DetailActionListener
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    public override fun getLayoutId(): Int = 2131558699

    public override fun onShow() {
    }

    public override fun initViews() {
        val proIcon = findViewById<AppCompatImageView?>(2131362702)
        if (proIcon != null) {
            run badge@{
                // Below version code 86, a stored "pb_isgtt" value of false forces the icon
                // visible. Otherwise, DebugChecks decides.
                if (getVersionCode(activity) < 86L) {
                    val settings = AppSettings.provider.getInstance(activity)
                    // The preference is read once, with false as the default, then cached in
                    // reservedFlag16.
                    if (settings.reservedFlag16 == null) {
                        settings.reservedFlag16 = PrefsManager.getInstance(settings.context).getBoolean("pb_isgtt", false)
                    }
                    val flag = settings.reservedFlag16!!
                    if (!flag) {
                        proIcon.setVisibility(View.VISIBLE)
                        // This leaves only the run block; the rest of the view setup still runs.
                        return@badge
                    }
                }
                if (!DebugChecks.factory.getInstance(activity).isEnabled()) {
                    proIcon.setVisibility(View.GONE)
                } else {
                    proIcon.setVisibility(View.VISIBLE)
                }
            }
        }

        findViewById<View?>(2131362478)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ViewClickHandler(this, 22)) }

        val renameView = findViewById<RenameLayoutView?>(2131362081)
        renameView?.setFontFamily(2131296257)
        renameView?.setFontSize(2131165533)
        renameView?.setRenameClickListener(RenameCallback(this, 13))

        findViewById<View?>(2131364188)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler(this, 21)) }
        findViewById<View?>(2131362925)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ActionLambda(6, proIcon, this)) }
        val cardDetail = findViewById<View?>(2131361936)
        // kind 1 listeners: cardDetail exports, 2131362839 saves, 2131362963 renames, ocrAction
        // edits.
        cardDetail?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailPrimaryClickListener(this, 1)) }
        findViewById<View?>(2131362839)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailSecondaryClickListener(this, 1)) }
        findViewById<View?>(2131362963)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailTertiaryClickListener(this, 1)) }
        val ocrAction = findViewById<View?>(2131363078)
        ocrAction?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailWindowClickListener(this, 1)) }
        // kind 0 listeners: open, translate, share, and delete (which also tracks "wm").
        findViewById<View?>(2131364196)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailPrimaryClickListener(this, 0)) }
        findViewById<View?>(2131364154)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailSecondaryClickListener(this, 0)) }
        findViewById<View?>(2131364225)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailTertiaryClickListener(this, 0)) }
        findViewById<View?>(2131364239)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DetailWindowClickListener(this, 0)) }

        val ivPreview = findViewById<AppCompatImageView?>(2131362504)
        val tvFilesCount = findViewById<AppCompatTextView?>(2131362505)
        val tvDate = findViewById<AppCompatTextView?>(2131363690)

        // This may be null, e.g. for an empty file list; then no preview is loaded.
        val firstFile: AiFile? = aiDocument.getFileListSorted().firstOrNull()

        if (firstFile != null && ivPreview != null) {
            ivPreview.loadAiFileImage(activity, firstFile)
        }

        // The count uses fileList, not the sorted list.
        tvFilesCount?.text = aiDocument.fileList.size.toString()
        renameView?.setFileName(aiDocument.displayName)
        renameView?.setMaxLines(2)

        tvDate?.text = LayoutHelper.formatDate(aiDocument.createTime)

        // A single file hides the translate, share and card views and may show the OCR action. The
        // early return below keeps the multi-file branch from undoing this.
        if (aiDocument.fileList.size == 1) {

            findViewById<View?>(2131364154)?.setVisibility(View.GONE)
            findViewById<View?>(2131363768)?.setVisibility(View.GONE)
            findViewById<View?>(2131362557)?.setVisibility(View.GONE)
            cardDetail?.setVisibility(View.GONE)
            findViewById<View?>(2131364225)?.setVisibility(View.GONE)
            findViewById<View?>(2131364092)?.setVisibility(View.GONE)
            findViewById<View?>(2131362722)?.setVisibility(View.GONE)

            if (isOcrAvailable(context)) {
                ocrAction?.setVisibility(View.VISIBLE)

                // This reads index 0 of the unsorted fileList, so it may differ from the file
                // shown in the preview.
                val firstImage = aiDocument.fileList.getOrNull(0)
                if (firstImage != null) {

                    val ocrResult: OcrResult? = firstImage.ocrResult
                    val ocrText = ocrResult?.detectText
                    val hasOcr = ocrText != null

                    // Existing OCR text reports "cloud" or "local" by isNetOcr. Without text, the
                    // choice depends on whether feedback can be shown.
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
                findViewById<View?>(2131363239)?.setVisibility(View.GONE)
            }

            return
        }

        // Multi-file documents never show the OCR action and always show the detail card.
        ocrAction?.setVisibility(View.GONE)

        cardDetail?.setVisibility(View.VISIBLE)

    }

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
