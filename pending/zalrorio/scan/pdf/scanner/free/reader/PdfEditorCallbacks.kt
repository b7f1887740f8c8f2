/*
 * Implements the editor's page-action callbacks for the PDF reader activity, turning each editor
 * event into activity state, UI changes and analytics events. Its only state, currentPage, is
 * shared by onPageChanged and addSignatureOverlay: whichever one moves to a new page first clears
 * the selection on the page tracked before. startEditing gates editing on free storage,
 * onToolClicked with action 6 switches the reader into text editing on the selected region, and
 * addSignatureOverlay maps an overlay's page rectangle into the activity's signature layer. Most
 * other callbacks only log events or hide the selection menu and edit panel.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.graphics.PointF
import android.os.Build
import android.os.StatFs
import android.text.TextUtils
import android.util.SizeF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.signature.SignatureImageViewGroup

import app.analytics.AnalyticsTracker
import callbacks.RunnableAdapter
import app.build.LocaleCompat as LocaleHelper
import editor.PageActionListener
import app.pack.MultiTaskRunnable
import app.storage.StorageInfoSheet
import app.reader.tasks.PdfReaderViewLookup
import app.reader.tasks.PdfReaderTask as ReaderTaskRunnable
import app.reader.tasks.SignatureListener

import lib.zj.pdfeditor.PDFPageView as EditablePageView
import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.PageImageItem
import lib.zj.pdfeditor.PageView
import lib.zj.pdfeditor.TextRegionEditTask

import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.showToast

class PdfEditorCallbacks(private val activity: PDFReaderActivity) : PageActionListener {
    /**
     * Index of the page whose selection was last touched; -1 means none yet, so the first page
     * change has no old page to clear.
     */
    private var currentPage = -1

    /**
     * Returns false and shows the storage sheet when free space is low, which refuses the edit;
     * otherwise it marks the document as edited and returns true.
     */
    override fun startEditing(): Boolean {
        // 职责：检查存储空间
        var lowStorage = false
        try {
            val stat = StatFs(activity.filesDir.absolutePath)
            val available = stat.availableBytes
            val thresholdMb = RemoteConfig.getInstance().getMinStorageMb(activity)
            // A threshold of 0 turns the check off; with 50 the limit is 50 * 1024 * 1024 =
            // 52,428,800 bytes. Any error while reading it leaves lowStorage false, so editing
            // goes ahead.
            lowStorage = thresholdMb != 0L && available <= thresholdMb * 1024 * 1024
        } catch (e: Throwable) {

        }
        if (lowStorage) {
            StorageInfoSheet.StorageSheetFactory.showSheet(activity, null).show()
            return false
        }
        // 职责：记录分析数据
        if (!activity.isEventLoggingDisabled()) {
            AnalyticsTracker.logAction("files_readpage", "read_doodle_delete_click")
            AnalyticsTracker.logAction("files_readpage", "read_save_show")
        }
        activity.hasUnsavedEdits = true
        if (!activity.isSaveButtonShown()) {
            // Runs only when the save button is not already shown, so repeated edits don't queue
            // it again.
            activity.runWhenReady(PdfReaderViewLookup(activity, 5))
        }
        return true
    }

    /**
     * Copy and delete are always logged; paste is logged only when canPaste is true.
     */
    override fun onTextBubbleShown(canPaste: Boolean) {
        // 职责：记录文本气泡显示分析
        if (canPaste) {
            AnalyticsTracker.logAction("pdfedit", "pdfedit_textbub_show_paste")
        }
        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbub_show_copy")
        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbub_show_delete")
    }

    override fun onSelectionCleared() {
        activity.showSelectionMenu(false)
    }

    override fun onToolShown(tool: Int) {
        // 职责：记录工具显示分析
        when (tool) {
            5 -> {
                AnalyticsTracker.logAction("pdfedit", "pdfedit_textbox_show")
            }

            6 -> {
                AnalyticsTracker.logAction("pdfedit", "pdfedit_textbub_show_paste")
            }

            8 -> {
                AnalyticsTracker.logAction("pdfedit", "pdfedit_imgselect_show")
            }
        }
    }

    override fun onPageChanged(page: Int) {
        if (!activity.isEventLoggingDisabled()) {
            AnalyticsTracker.logAction("files_readpage", "read_doodle_delete_show")
        }
        // On a real page change, the old page view (if it is still found) drops its selection and
        // redraws before the new index is stored; repeat calls for the same page skip this.
        if (page != currentPage) {
            if (currentPage > -1) {
                (activity.readerView?.findPageView(currentPage, false) as? EditablePageView)?.let {
                    it.clearSelection()
                    it.refreshPage()
                }
            }
            currentPage = page
        }
        activity.showEditPanel(false)
    }

    override fun onAnnotationModeSelected() {
        // 职责：开启注释模式
        activity.hasUnsavedEdits = true
        activity.mode = 3
    }

    /**
     * Builds a selected, deletable signature view sized and placed from the overlay's page
     * rectangle and adds it to the signature layer. It returns early when the page view or page
     * size is missing.
     */
    override fun addSignatureOverlay(overlay: PageImageItem) {
        // 职责：在PDF上添加签名覆盖层
        activity.showEditPanel(false)
        // 计算坐标缩放
        val pageView: View = activity.readerView?.getPageView(overlay.pageIndex) ?: return
        val pageSizePoint = activity.core?.getPageSize(overlay.pageIndex) ?: return
        // Page units per layer pixel; a page 612 units wide in a 1224 px layer gives 0.5, so
        // dividing by it later turns a 100-unit width into 200 px.
        val scale = (1f * pageSizePoint.x) / activity.getSignatureLayer().width
        var originalScale = 1f
        activity.readerView?.let {
            originalScale = it.getScale()
        }
        val signatureView = SignatureImageViewGroup(activity)
        val bitmap = overlay.bitmap
        val overlayPoints = overlay.rect
        val rotation = overlay.rotation
        var w: Float
        var h: Float
        when {
            rotation == 0 || rotation == 180 -> {
                w = Math.abs(overlayPoints.width())
                h = Math.abs(overlayPoints.height())
            }

            // At 90 or 270 degrees the rectangle's sides are swapped against the bitmap's own
            // sides, since the view rotation set below turns them back.
            rotation == 90 || rotation == 270 -> {
                w = Math.abs(overlayPoints.height())
                h = Math.abs(overlayPoints.width())
            }

            else -> {
                val ratio = (1f * bitmap.width) / overlay.bitmap.height
                val degrees = overlay.rotation.toDouble()
                val rectW = overlayPoints.width()
                val rectH = overlayPoints.height()
                val radians = Math.toRadians(degrees)
                val sw = rectW / (Math.abs(Math.sin(radians)) + Math.abs(
                    Math.cos(
                        radians
                    ) * ratio
                ))
                var sh = rectH / (Math.abs(Math.cos(radians)) + Math.abs(
                    Math.sin(
                        radians
                    ) * ratio
                ))
                // When ratio > 1 the larger of sw and sh is kept; otherwise the smaller one is.
                if (if (ratio > 1) !(sw < sh) else !(sw > sh)) {
                    sh = sw
                }
                w = (sh * ratio).toFloat()
                h = sh.toFloat()
            }
        }
        val reqSize = SizeF(w / scale, h / scale)
        // 签名控件四周额外留出内边距和描边宽度
        val addPd = (SignatureImageViewGroup.PADDING * 2) + (SignatureImageViewGroup.STROKE_WIDTH * 2)
        val reqScaleW: Float
        // The layout params below truncate to whole pixels, so this is the fraction lost: 120.6 /
        // 120 = 1.005. Together with the reader scale it sets the whole layer's scale.
        reqScaleW = (reqSize.width + addPd) / (reqSize.width + addPd).toInt()
        val reqScaleH: Float = (reqSize.height + addPd) / (reqSize.height + addPd).toInt()
        val flexboxParams = FrameLayout.LayoutParams(
            (reqSize.width + addPd).toInt(),
            (reqSize.height + addPd).toInt(),
        )
        // The overlay's centre, in layer pixels.
        val point = PointF(
            overlay.rect.centerX() / scale,
            overlay.rect.centerY() / scale
        )
        // The shift that scaling the layer about its centre causes: width / 2 * (1 - scale). A
        // 1000 px layer at scale 2 gives 500 - 1000 = -500, so x becomes pageView.left + 500.
        val offsetX = activity.getSignatureLayer().width / 2 - activity.getSignatureLayer().width * originalScale / 2
        val offsetY = activity.getSignatureLayer().height / 2 - activity.getSignatureLayer().height * originalScale / 2
        val x = pageView.left - offsetX
        val y = pageView.top - offsetY
        // Right-to-left locales measure the centre from the layer's right edge, then negate the
        // translation. Left-to-right adds the page offset directly. Both divide the page offset by
        // the reader scale into unscaled layer pixels.
        if (TextUtils.getLayoutDirectionFromLocale(
                if (Build.VERSION.SDK_INT >= 24) {
                    // API 24 and later hold a locale list; older versions expose a single locale.
                    LocaleHelper.primaryLocale(activity.resources.configuration.locales)
                } else {
                    activity.resources.configuration.locale
                }
            ) == View.LAYOUT_DIRECTION_RTL
        ) {
            signatureView.translationX = (activity.getSignatureLayer().width - point.x) - flexboxParams.width / 2 - x / originalScale
            signatureView.translationX = -signatureView.translationX
        } else {
            signatureView.translationX = (point.x - flexboxParams.width / 2) + x / originalScale
        }
        signatureView.translationY = (point.y - flexboxParams.height / 2) + y / originalScale
        signatureView.isSelected = true
        signatureView.isDeleteMode = true
        signatureView.rotation = overlay.rotation.toFloat()
        signatureView.setImageBitmap(bitmap, null, ImageView.ScaleType.FIT_XY)
        signatureView.setOuterScale(originalScale)
        activity.getSignatureLayer().scaleX = reqScaleW * originalScale
        activity.getSignatureLayer().scaleY = reqScaleH * originalScale
        activity.getSignatureLayer().visibility = View.VISIBLE
        activity.getSignatureLayer().addView(signatureView, flexboxParams)
        // Same switch of the tracked page as in onPageChanged, so the previous page's selection is
        // cleared.
        if (overlay.pageIndex != currentPage) {
            if (currentPage > -1) {
                (activity.readerView?.findPageView(currentPage, false) as? EditablePageView)?.let {
                    it.clearSelection()
                    it.refreshPage()
                }
            }
            currentPage = overlay.pageIndex
        }
        val signatureListener = SignatureListener(activity, overlay, signatureView, pageView)
        // If the view is not attached to a window, the listener is built but never posted, and the
        // method ends here.
        if (!signatureView.isAttachedToWindow) {
            return
        }
        signatureView.post(MultiTaskRunnable(4, activity, signatureView, signatureListener))
    }

    override fun onSelectionStarted() {
        // 职责：开始文本选择
        AnalyticsTracker.logAction("files_readpage", "pdfread_select_show")
        activity.showSelectionMenu(false)
        activity.showEditPanel(false)
    }

    /**
     * Action 6 switches the reader into text editing before the per-tool logging. It returns
     * early, skipping that logging, when view is null or when a start and end point exist on a
     * PDFPageView.
     */
    override fun onToolClicked(tool: Int, action: Int, view: PageView?) {
        // 职责：处理工具栏按钮点击
        if (action == 6) {
            AnalyticsTracker.logAction("files_readpage", "pdfread_select_edit")
            AnalyticsTracker.logAction("pdfedit", "pdfedit_click_from_pdfselect")
            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_editpdf")
            AnalyticsTracker.logAction("pdfedit", "pdfedit_show")
            PointF()
            val toolW = activity.textEditManager
            if (toolW != null) {
                toolW.setVisibility(View.VISIBLE)
            }
            activity.textEditUndoRedo?.setVisibility(View.VISIBLE)
            activity.core?.startTextExecutor()
            activity.textEditUndoRedo?.updateButtons(false, false)
            activity.textEditManager?.resetState()
            activity.toolbar?.visibility = View.GONE
            activity.readerView?.setPopBottomBoundaryInWindow(-1)
            activity.readerView?.setMode(PDFReaderView.Mode.EditText)
            activity.core?.setStateListener(activity)
            val toolV = activity.readerView
            if (toolV != null) {
                // Comes after the edit-mode switch, so a null view still leaves the reader in
                // EditText mode.
                if (view == null) return
                val selectStart = toolV.getSelectRectStartPoint()
                val selectEnd = toolV.getSelectRectEndPoint()
                toolV.resetSelectRect()
                if (selectStart != null && selectEnd != null && view is PDFPageView) {
                    // Selection points are page units inset by 0.1 at each end, then scaled to
                    // view pixels. With left 40, scale 2 and x 100 this gives 40 + 2 * 100.1 =
                    // 240.2.
                    val startX = view.left + view.getScale() * (0.1f + selectStart.x)
                    val startY = view.top + view.getScale() * (0.1f + selectStart.y)
                    val endX = view.left + view.getScale() * (selectEnd.x - 0.1f)
                    val endY = view.top + view.getScale() * (selectEnd.y - 0.1f)
                    val onDone = ReaderTaskRunnable(activity, 0)
                    val controller = view.textEditController
                    if (controller != null) {
                        view.selectionActive = false
                        val editTask = TextRegionEditTask(view, startX, startY, endX, endY, onDone)
                        // The task is set as the ready callback in every case, and also runs now
                        // when content is already loaded. Without a controller nothing is edited,
                        // yet the method still returns.
                        controller.onReadyCallback = RunnableAdapter(editTask, 22)
                        // 内容已就绪时立即执行，否则等待回调
                        if (controller.loadedContent != null) {
                            editTask.run()
                        }
                    }
                    return
                }
                // With only a start point, or a view that is not a PDFPageView, editing starts at
                // that point and the code falls through to the logging below.
                if (selectStart != null) {
                    view.startTextEditAt(
                        view.left + view.getScale() * (0.1f + selectStart.x),
                        view.top + view.getScale() * (0.1f + selectStart.y)
                    )
                }
            }
        }
        // Tool and action pairs not listed here log nothing; tools 6 and 7 share the same events.
        when (tool) {
            5 -> {
                when (action) {
                    0 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbox_click_copy")
                    }

                    2 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbox_click_delete")
                    }

                    5 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbox_click_edit")
                    }
                }
            }

            6, 7 -> {
                when (action) {
                    0 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbub_copy")
                    }

                    2 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbub_delete")
                    }

                    8 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_textbub_paste")
                    }
                }
            }

            8 -> {
                when (action) {
                    2 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_imgselect_click_delete")
                    }

                    9 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_imgselect_click_left")
                    }

                    10 -> {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_imgselect_click_right")
                    }
                }
            }
        }
    }

    override fun onSelectionCopied(showToast: Boolean) {
        // 职责：处理选区内容复制成功后的反馈
        AnalyticsTracker.logAction("files_readpage", "pdfread_select_copy")
        // The copy event is always logged; the toast appears only when asked for.
        if (showToast) {
            showToast(
                activity, activity.getString(R.string.copy_success)
            )
        }
    }
}
