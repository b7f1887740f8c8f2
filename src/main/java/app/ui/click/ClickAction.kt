/*
 * A reusable one-argument callback that runs one of twelve click or result behaviours, chosen by
 * `kind`. The constructor captures `first` and `second`, and `invoke` casts them to the types its
 * branch expects. Some branches also read the invocation argument `p1`: an image quality, a thrown
 * error or a map entry. Any `kind` outside 0 to 10 falls to the last branch, the font-size panel
 * toggle, so callers must pair each kind with matching objects. A mismatched pairing fails with a
 * ClassCastException only when the callback fires.
 */
package app.ui.click

import ai.folder.AiFile
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import app.capture.cut.CaptureActivityHolder
import app.capture.cut.HintPopup
import app.debug.click.DialogHost
import app.debug.click.PurchaseDialogListener
import app.dialog5.CompressDialog
import app.dispatch2.ListenerAdapter
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.image.ImageQuality
import app.iap.IapRepo
import app.reader.tasks.ReaderActionListener
import app.pdf.textedit.FontSizeAdapter
import app.share.DispatchSupplier
import app.share.SharePDFHelper
import app.share.ShareAppInfo
import app.ui.callback.Callback
import app.fragment.ShareAppAdapter
import app.action.PdfCompressModel
import files.media.MediaFileModel
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraIDCardTypeCoverView
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.reader.view.DoodleManagerView
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditManagerView
import zalrorio.scan.pdf.scanner.free.term.PrivacyPolicyActivity

/**
 * `kind` picks the branch in `invoke`, and `first` and `second` are the captured objects; neither
 * is checked until invocation.
 */
class ClickAction(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?): Unit {
        when (kind) {
            0 -> {
                // Kind 0 ignores `p1`, shows the search input and hides the info view.
                val searchInput = first as View
                searchInput.visibility = View.VISIBLE
                val ivInfo = second as View
                ivInfo.visibility = View.GONE
            }
            1 -> {
                // Kind 1 receives the chosen quality as `p1` and routes the share through
                // `runWithShareLimit`, so the helper's limit check decides whether the
                // DispatchSupplier (mode 0, wrapping the helper and quality) runs.
                val quality = p1 as ImageQuality
                val shareHelper = first as SharePDFHelper
                val paths = second as ArrayList<AiFile>
                shareHelper.runWithShareLimit(
                    paths,
                    DispatchSupplier(
                        0,
                        shareHelper,
                        quality
                    )
                )
            }
            2 -> {
                val controller = first as ShareAppAdapter
                val payload = second as ShareAppInfo
                // Kind 2 forwards the captured app info to the adapter's listener, ignoring `p1`.
                controller.listener.onAppSelected(payload)
            }
            3 -> {
                val instance = IapRepo.Companion.getInstance(first as FragmentActivity)
                // Kind 3 does nothing unless the purchase repository reports on-demand mode; then
                // it shows a single-choice dialog of two error codes with the first preselected.
                if (instance.isOnDemand()) {
                    val host = second as DialogHost
                    val caption = arrayOf<CharSequence>(
                        "ERROR_CODE_PURCHASE_FAILED",
                        "ERROR_CODE_PURCHASE_GOOGLE_ERROR"
                    )
                    val activityempty = first
                    val alert = AlertDialog.Builder(activityempty)
                    alert.setTitle("订阅支付选项")
                    alert.setSingleChoiceItems(caption, 0, PurchaseDialogListener(activityempty, host))
                    alert.create().show()
                }
            }
            4 -> {
                val view = first as BaseCaptureCoverView
                // The flag is inverted before `refreshToggle` and `applyToggleState` run, so both
                // and the optional listener see the new value.
                view.toggleState = view.toggleState.not()
                view.refreshToggle()
                view.applyToggleState(view.toggleState)
                val listener = view.toggleListener
                listener?.onToggleChanged(view.toggleState)
            }
            5 -> {
                // Kind 5 requires `p1` to be a Throwable, or the cast fails before the pending
                // jobs are finished with a false flag.
                val throwable = p1 as Throwable
                val searchLabel = second as CaptureActivityHolder
                val logic = first as CameraActivityLogic
                logic.finishPendingJobs(searchLabel, false)
            }
            6 -> {
                val coverView = first as CameraIDCardTypeCoverView
                val map = second as Map.Entry<*, *>
                // The entry key may be any Number and is narrowed with `toInt`; for example, a key
                // of 2L selects type 2.
                val key = map.key as Number
                val index = key.toInt()
                // Choosing the type already shown does nothing. Otherwise the listener hears of
                // the change before the cover view switches type.
                if (coverView.currentType != index) {
                    coverView.typeListener?.onTypeSelected(index)
                    coverView.setCameraIDCardType(index)
                }
            }
            7 -> {
                val host = first as HintPopup
                val context = host.context
                // The privacy page is started from the popup's own context, and only then is the
                // popup dismissed.
                context.startActivity(Intent(context, PrivacyPolicyActivity::class.java))
                val popup = second as PopupWindow
                popup.dismiss()
            }
            8 -> {
                // Kind 8 tolerates a null text field; the empty query is applied only if the
                // activity finds a search target.
                val editText = first as EditText?
                editText?.setText("")
                val hostHolder = second as ToolsPdfBaseActivity
                hostHolder.findSearchTarget()?.applyQuery("")
            }
            9 -> {
                val activity = first as PDFReaderActivity

                val companion = AppSettings.Companion
                val factorySettings = companion.getInstance(activity)
                val sp = factorySettings.context
                val companionFactory = PrefsManager.Companion
                val prefs = companionFactory.getInstance(sp)
                // Kind 9 records a boolean preference and hides the compress badge before any
                // compress flow starts.
                prefs.putBoolean("pb_icntmrs", true)

                val toolbar = activity.compressBadge.value
                toolbar.visibility = View.GONE

                app.compat.AnalyticsTracker.trackFeature(activity, "compress")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_compress")
                val fileModel = second as MediaFileModel
                val filePath = fileModel.filePath
                val pwdStatus = fileModel.pwdStatus
                val pwd = fileModel.pwd
                // The model carries the file's path, password and password status, with a page
                // count of 0.
                val compressInfo = PdfCompressModel(filePath, pwd = pwd, pageCount = 0, dataStatus = pwdStatus)

                val shouldShowFeedback = CompressUtil.shouldShowFeedback(activity)

                // Comparing with `== true` sends a null result down the dialog branch, the same as
                // false.
                if (shouldShowFeedback == true) {
                    // Callback kind 4 holds the compress model so that it can act on it when the
                    // subscription screen returns.
                    val callbackHost = Callback(4, activity, compressInfo)
                    val intent =
                        SubscribeBaseActivity.Launcher.createIntentWithDefaults(
                            activity,
                            103,
                            "compress",
                            24,
                        )
                    // The result callback is assigned before launching, so the returning result is
                    // delivered to this adapter (code 22).
                    activity.resultCallback = ListenerAdapter(
                        callbackHost,
                        22
                    )
                    activity.resultLauncher.launch(intent)
                } else {
                    // Without the subscription step, the compress dialog opens at once with a
                    // reader listener holding the same model.
                    CompressDialog.CompressDialogLauncher.createAndShow(
                        activity,
                        "PDF",
                        ReaderActionListener(activity, compressInfo)
                    )
                }

                // This event is logged on both branches.
                AnalyticsTracker.logAction("files_readpage", "read_compress_click")
            }
            10 -> {
                // Kind 10 narrows the entry key the same way as kind 6 and selects that doodle
                // colour index.
                val entry = second as Map.Entry<*, *>
                val key = entry.key as Number
                val index = key.toInt()
                val view = first as DoodleManagerView
                view.selectColor(index)
            }
            else -> {
                val view = first as PDFTextEditManagerView

                val panelView = view.fontSizePanel
                // `flag` records whether the panel was visible before the click; the rest of the
                // branch flips that state.
                val flag = panelView?.visibility == View.VISIBLE

                // Nothing happens when the view has no font-size panel.
                view.fontSizePanel?.let {
                    val arrowView = view.arrowView
                    if (!flag) {
                        arrowView?.rotation = 180.0f
                        arrowView?.imageTintList = ColorStateList.valueOf(Color.parseColor("#1977F8"))

                        // Detaching the adapter first and then reattaching it makes the list
                        // rebuild its rows each time the panel opens.
                        view.fontSizeList?.adapter = null
                        view.fontSizeList?.adapter = second as FontSizeAdapter

                        // bring the selected entry into view
                        val pos = (second as FontSizeAdapter).selectedIndex
                        // A negative selected index, such as -1, leaves the scroll position
                        // unchanged.
                        if (pos >= 0) view.fontSizeList?.scrollToPosition(pos)
                    } else {
                        arrowView?.rotation = 0.0f
                        // -0x1 is the ARGB int with every bit set, opaque white, which resets the
                        // arrow tint when the panel closes.
                        arrowView?.imageTintList = ColorStateList.valueOf(-0x1)
                        arrowView?.isSelected = false
                    }
                    // Visibility is set last: a hidden panel becomes VISIBLE and a visible one
                    // GONE.
                    it.visibility = if (!flag) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
