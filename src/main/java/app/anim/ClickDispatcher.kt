/*
 * One click listener serves many screens: the kind given to the constructor picks the branch and
 * how target is cast, so each kind must come with a target of the matching type or the cast throws
 * ClassCastException. The branches dismiss dialogs, clear text fields, save sort settings, step
 * font sizes down, log analytics events, and start or finish activities. Kind 1 reads and advances
 * UniqueTimestamp.lastValue, and kind 15 sets PremiumState.premiumUnlocked, both state shared
 * beyond this listener. Any kind not listed, negatives included, falls to the last branch and must
 * carry an ActionPanelView.
 */
package app.anim

import android.content.Context
import android.media.AudioManager
import android.os.StatFs
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerControlView

import app.analytics.AnalyticsTracker
import android.app.Activity
import app.dialog.SimpleConfirmDialog
import app.crop.BaseCropActivity
import app.ai.dialog.NewDocumentDialog
import app.ai.dialog.NewScanDialog
import app.ai.dialog.RenameAiDocumentDialog
import app.ai.dialog.SortDialog
import app.bridge2.ErrorLogger
import app.merge.sort.MergeSortAdapter
import app.dialog3.NoticeDialog
import app.debug.ShowOnceDialog
import operations.ConfirmMoveFolderAction
import feedback.PhotoAdapter
import popup.ActionDialog
import app.fileutil.PrefsManager
import app.limit.ExceedCardController
import app.limit.PremiumState
import sdklog.SdkLogger
import app.dialogs.FileSearchHost
import app.filedata.AppSettings
import app.iap.IapRepo as ShareCountStore
import app.enums.SortOrder2 as SortOrderType
import app.storage.StorageInfoSheet
import app.sheet.ListSummaryDialog
import app.pack.MonotonicClock as UniqueTimestamp
import android.app.Dialog
import app.tasks3.WatermarkDialog
import app.signature.ui.DeleteAction as DeleteTextBubbleAction

import app.dratetro.BottomSheetDialog

import com.my.target.P_2
import com.my.target.d9_2
import com.my.target.o0_2
import com.my.target.x8

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import lib.zj.pdfeditor.PageOverlay
import lib.zj.pdfeditor.PageView

import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import zalrorio.scan.pdf.scanner.free.view.ActionPanelView
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView

// 点击分发器
class ClickDispatcher(val target: Any, val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // target is the control view's text-track list (a private class of the library):
                // its view and settings window are read by their names in the library.
                val controlView = target.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(target) as PlayerControlView
                // With no player, or one that refuses track-selection changes, the click does
                // nothing and the settings window stays open.
                val player = controlView.player
                if (player != null && player.isCommandAvailable(androidx.media3.common.Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    val parameters = player.trackSelectionParameters
                    // Clearing text overrides and ignoring every selection flag except forced
                    // turns subtitles off apart from forced text tracks. The window is dismissed
                    // only after the new parameters are applied.
                    player.trackSelectionParameters = parameters.buildUpon().clearOverridesOfType(androidx.media3.common.C.TRACK_TYPE_TEXT)
                        .setIgnoredTextSelectionFlags(androidx.media3.common.C.SELECTION_FLAG_FORCED.inv()).build()
                    (PlayerControlView::class.java.getDeclaredField("settingsWindow").apply { isAccessible = true }.get(controlView) as android.widget.PopupWindow).dismiss()
                }
            }

            1 -> {
                // Saves a new purchase-data string built from a unique timestamp, then shows a
                // toast.
                val activity = target as FragmentActivity
                val store = ShareCountStore.getInstance(activity)
                // strictly increasing timestamp
                var currentTimeMillis = System.currentTimeMillis()
                // lastValue is shared process state. A clock reading equal to or below it is
                // bumped to one past it, e.g. last 1000 and now 1000 gives 1001, so two clicks in
                // the same millisecond still store distinct values.
                val lastValue = UniqueTimestamp.lastValue
                if (currentTimeMillis > lastValue) {
                    UniqueTimestamp.lastValue = currentTimeMillis
                } else {
                    currentTimeMillis = 1L + lastValue
                    UniqueTimestamp.lastValue = currentTimeMillis
                }
                // The stored string is the timestamp followed by -0, e.g. 1001-0.
                store.setSavedPurchaseData("$currentTimeMillis-0")
                Toast.makeText(
                    activity,
                    "Reset share count 0", Toast.LENGTH_SHORT
                ).show()
            }

            2 -> {
                ShowOnceDialog.Factory.create(target as DebugShowOnceViewActivity, 1).show()
            }

            3 -> {
                (target as PhotoAdapter).run {
                    actionListener.onPhotoAction()
                }

            }

            4 -> {
                (target as BottomSheetDialog).dismiss()
            }

            5 -> {
                (target as Dialog).dismiss()
            }

            // The name fields below are cleared through safe calls, so a null field is skipped.
            6 -> {
                (target as NewDocumentDialog).nameEditText?.setText("")
            }

            7 -> {
                (target as RenameAiDocumentDialog).nameEditText?.setText("")
            }

            8 -> {

                (target as SortDialog).run {
                    // Settings are written, and the listener told, only when the dialog's choice
                    // differs from the saved field or order. The analytics event and the dismissal
                    // below run either way.
                    if (currentSelectedSortContentType != AppSettings.getInstance(context).getSortField() ||
                        currentSelectedSortOrderType != AppSettings.getInstance(context).getSortOrder()
                    ) {
                        val settings = AppSettings.getInstance(context)
                        val selContentType = currentSelectedSortContentType
                        val selOrderType = currentSelectedSortOrderType
                        settings.sortContentType = selContentType
                        settings.sortOrderType = selOrderType
                        // Both choices are packed into one int as the order ordinal plus the field
                        // ordinal times ten, e.g. field ordinal 2 with order ordinal 1 stores 21.
                        PrefsManager.getInstance(settings.context).putInt(
                            "sort_type",
                            selOrderType.ordinal + selContentType.ordinal * 10,
                            true
                        )
                        listener.onSortChanged()
                    }
                    // The event is logged only when the host is MainActivity. It reads the saved
                    // settings, which match the selection if it was written above.
                    if (activity is MainActivity) {
                        // Field ordinal 0 maps to modify, 1 to create and any other to name. For
                        // example, a saved descending sort on field 1 logs sort_click_create_desc.
                        val sortStr = when (AppSettings.getInstance(context).getSortField().ordinal) {
                            0 -> "modify"
                            1 -> "create"
                            else -> "name"
                        }
                        val directionStr =
                            if (AppSettings.getInstance(context).getSortOrder() == SortOrderType.ASCENDING) "asc" else "desc"
                        val eventValue = "sort_click_${sortStr}_${directionStr}"
                        AnalyticsTracker.logAction("sort", eventValue)
                    }

                    dismiss()
                }

            }

            9 -> {
                (target as FileSearchHost).nameText?.setText("")
            }

            10 -> {
                AnalyticsTracker.logAction("wordedit", "wordedit_textbub_click_delete")
                (target as DeleteTextBubbleAction).invoke()
            }

            11 -> {
                (target as WPSTextEditManagerView).run {
                    try {
                        // The flag is true when fontSize has no fractional part.
                        val isFontSizeIsTiny = fontSize == kotlin.math.floor(fontSize.toDouble()).toFloat()
                        // Each click lowers the size by one step. Above 72 it clamps to 72, and a
                        // whole size above 5 drops by one (12 becomes 11). A fractional size is
                        // floored (12.5 becomes 12), and 5 or below returns with no change and no
                        // listener call.
                        val size = if (fontSize > 72) {
                            72
                        } else if (fontSize > 5) {
                            if (isFontSizeIsTiny)
                                fontSize.toInt() - 1
                            else
                                kotlin.math.floor(fontSize.toDouble()).toFloat().toInt()
                        } else {
                            return
                        }

                        // The listener hears the new size before the config is copied with it and
                        // applied.
                        fontChangeListener?.onSizeSelected(size)
                        this.setWPSEditTextConfig(
                            config.copy(
                                fontSize = size.toFloat()
                            )
                        )
                    } catch (e: Exception) {
                        // Any exception from the steps above is logged under a fixed tag, and the
                        // click has no further effect.
                        ErrorLogger.logError("ismkv", e)
                    }


                }
            }

            12 -> {
                val task = (target as BaseCropActivity)
                // The no-crop event is logged only when retake is enabled; saving starts either
                // way, with false passed.
                if (task.isRetakeEnabled()) {
                    AnalyticsTracker.logAction("crop", "crop_click_nocrop")
                }
                task.startSaveAsync(false)
            }

            13 -> {
                (target as SimpleConfirmDialog).dismiss()
            }

            14 -> {
                (target as NoticeDialog).run {
                    // The listener is told before the dialog is dismissed.
                    listener.onConfirm()
                    dismiss()
                }
            }

            15 -> {
                // The global premium flag is set before the card is hidden. Clearing rootView
                // makes later safe calls on it do nothing.
                PremiumState.premiumUnlocked = true
                (target as ExceedCardController).run {
                    rootView?.visibility = View.GONE
                    rootView = null
                }
            }

            16 -> {
                (target as ListSummaryDialog).run {
                    // A null listener is skipped, so only the dismissal happens.
                    listener?.onConfirm()
                    dismiss()
                }
            }

            17 -> {
                (target as WatermarkDialog).run {
                    // A null field or text becomes an empty string, and surrounding whitespace is
                    // trimmed before the value is compared and saved.
                    val editValue =
                        editText?.text?.toString()?.trim() ?: ""
                    val callback = listener
                    // The edit event is logged only when the trimmed text differs from `val$a`.
                    if (callback.`val$a` != editValue)
                        AnalyticsTracker.logAction(
                            "watermake_edit",
                            "wtmk_edit_text"
                        )
                    // In order, the text goes into the current watermark, the preview refreshes,
                    // editing mode ends and the watermark is applied.
                    callback.`val$b`.run {
                        currentWatermark().text = editValue
                        updatePreview(false)
                        isEditing = false
                        applyWatermark()
                        // Apply-to-all is shown only when there is more than one image and the
                        // host is a WatermarkActivity.
                        if (imageList.size > 1 && this is WatermarkActivity) {
                            findViewById<View>(R.id.tvApplyToAll)?.visibility =
                                View.VISIBLE
                        }
                    }
                    dismiss()
                }
            }

            18 -> {
                val host = target as MergeSortAdapter
                AnalyticsTracker.logAction(
                    "merge",
                    "merge_sort_add1_2"
                )
                val activity = host.activity
                // interruptMode is set before the merge file picker starts, and the picker is
                // handed the activity's current fileList.
                activity.interruptMode = true
                ToolsMergeFilesActivity.start(
                    activity,
                    ToolsMergeFilesActivity.Type.PDF,
                    null,
                    activity.fileList
                )
            }

            19 -> {
                (target as d9_2).run {
                    // A click on a disabled view does nothing.
                    if (view.isEnabled) {
                        s?.b(1)
                    }
                }
            }

            20 -> {

                (target as o0_2).run {
                    // The context comes from o.t when that yields a non-null value, else from the
                    // clicked view. Audio focus is requested as a transient gain on the music
                    // stream before anything is shown.
                    val context = (o.t?.get() as Context?) ?: view.context
                    (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)
                        ?.requestAudioFocus(o.d, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)

                    // The dialog is tried only while o.w is false, and a q of 1 is changed to 4
                    // first.
                    if (!o.w) {
                        if (o.q == 1) {
                            o.q = 4
                        }
                        try {
                            // o.n is set only when show succeeds. A failure is printed, logged as
                            // a warning and followed by a call to o.j().
                            P_2(o, context).show()
                            o.n = true
                        } catch (throwable: Throwable) {
                            throwable.printStackTrace()
                            SdkLogger.warn(null,
                                "Unable to start video dialog! Check myTarget MediaAdView, maybe it was created with non-Activity context"
                            )
                            o.j()
                        }
                    }
                }

            }

            21 -> {
                (target as x8).run {
                    with(f.`this$0`) {
                        // The call goes through only when U0 is false, the receiver is clickable,
                        // a containing item view is found and V0 is set. A negative position is
                        // skipped.
                        if (!U0 && this@with.isClickable) {
                            val contentHolder = R0.findContainingItemView(view)
                            if (contentHolder != null && V0 != null) {
                                val position = R0.getPosition(contentHolder)
                                if (position >= 0) {
                                    V0?.c(
                                        contentHolder,
                                        position,
                                        1
                                    )
                                }
                            }
                        }
                    }
                }
            }

            22 -> {
                (target as CopyDocActivity).finish()
            }

            23 -> {
                (target as MoveDocActivity).run {
                    // enough free space unless the configured minimum (in MB) is exceeded
                    var isEnoughSize = true
                    try {
                        // A failure reading free space or the configured minimum is swallowed,
                        // leaving isEnoughSize true so the move goes ahead.
                        val fileSize = StatFs(filesDir.absolutePath).availableBytes
                        val isNeedSize = RemoteConfig.getInstance().getMinStorageMb(this)
                        // A minimum of 0 turns the check off. Otherwise MB are converted to bytes,
                        // e.g. 100 needs more than 104,857,600 free bytes.
                        if (isNeedSize != 0L) {
                            isEnoughSize = fileSize > isNeedSize * 1024 * 1024
                        }
                    } catch (e: Throwable) {
                    }
                    if (!isEnoughSize) {
                        StorageInfoSheet.StorageSheetFactory.showSheet(this, null).show()
                    } else {
                        // The move runs as a coroutine on the main dispatcher, launched in the
                        // activity's own scope.
                        launch(Dispatchers.Main) { moveDocuments() }
                    }
                }
            }

            24 -> {
                (target as MoveFolderActivity).run {
                    // An empty stack shows nothing. peek reads the top folder without removing it,
                    // and that same folder goes to both the dialog and the confirm action.
                    if (folderStack.isNotEmpty()) {
                        val aiFiles = folderStack.peek()
                        NewScanDialog.Factory.create(
                            this,
                            aiFiles,
                            ConfirmMoveFolderAction(this, aiFiles)
                        ).show()
                    }
                }

            }


            25 -> {

                (target as SearchActivity).run {
                    // This click only ever clears the selection; it never sets it.
                    if (searchTextType.isSelected) {
                        searchTextType.isSelected = false
                    }

                }

            }
            26 -> {
                (target as ActionDialog).run {
                    // The dialog is dismissed before the listener runs, and a null listener is
                    // skipped.
                    dismiss()
                    listener?.onAction()
                }
            }
            27 -> {
                (target as PageOverlay).pdfPageView.run {
                    // The selected text is copied and passed to copyListener, then the copy popup
                    // is closed; a null listener or popup is skipped.
                    val copied = this@run.copySelection()
                    this@run.copyListener?.onTextCopied(copied)
                    copyPopup?.dismiss()
                }
            }
            28 -> {
                (target as Activity).run {
                    this@run.finish()
                }
            }
            else -> {

                (target as ActionPanelView).listener?.onDismissClick()
            }
        }
    }
}
