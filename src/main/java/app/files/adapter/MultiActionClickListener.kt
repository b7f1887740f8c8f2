/*
 * Handles five kinds of clicks in one function object chosen by `type`: selecting or opening a
 * file in the files list, clearing a search field, forwarding a Word-to-PDF file click, finishing
 * signature mode in the PDF reader, and confirming a merge dialog. Each branch casts `owner`,
 * `first` and `second` to the kinds it needs, so mismatched values fail with ClassCastException on
 * click. The signature and merge branches read and write state held on the activity, such as the
 * sign-used flag, the result callback and the merge-dialog-shown flag.
 */
package app.files.adapter

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.callback.SignatureResultCallback
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import paywall.Launcher
import app.merge.MergeRenameDialog
import app.prefs.PrefsStore
import app.premium.PremiumHelper
import app.reader.tasks.SignatureSaveTask
import app.compat.AnalyticsTracker as AnalyticsTrackerCompat
import com.airbnb.lottie.LottieAnimationView
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.Word2PdfFileAdapter
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

// `type` selects which click handler runs; the other values are what that handler works on.
class MultiActionClickListener(
    val type: Int, val owner: Any?, val first: Any?, val second: Any?
) : (Any?) -> Unit {

    /**
     * Fixes type 2 and stores the file as `first` and the holder as `second`, which is the order
     * branch 2 casts them back in.
     */
    constructor(
        adapter: Word2PdfFileAdapter, holder: Word2PdfFileAdapter.FileHolder, file: MediaFileModel
    ) : this(2, adapter, file, holder)

    override fun invoke(it: Any?) {
        when (type) {
            0 -> {
                val adapter = owner as FilesAdapter
                val file = first as MediaFileModel
                val holder = second as FilesAdapter.FileViewHolder
                
                // In selection mode a tap toggles membership and swaps the check icon; outside it,
                // the tap opens the file instead.
                if (adapter.selectionMode) {
                    if (adapter.selectedItems.contains(file)) {
                        adapter.selectedItems.remove(file)
                        holder.checkIcon.setImageResource(R.drawable.file_unselected)
                    } else {
                        adapter.selectedItems.add(file)
                        holder.checkIcon.setImageResource(R.drawable.file_selected2)
                    }
                    // The flag is true when the counts match: 3 selected of 3 items gives (3,
                    // true), and 2 of 3 gives (2, false).
                    adapter.fragment.onSelectionCountChanged(
                        adapter.selectedItems.size, adapter.selectedItems.size == adapter.items.size
                    )
                } else {
                    holder.adapterPosition
                    adapter.fragment.openFile(file)
                }
            }

            1 -> {
                val activity = owner as ToolsPdfBaseActivity
                try {
                    // Hiding the keyboard is wrapped so that a failure is only logged and the
                    // field, query and view below are still cleared.
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException("saloslon", e)
                }

                (first as EditText?)?.setText("")

                // An empty query is passed only when a search target is found; the view in
                // `second` is then hidden if present.
                activity.findSearchTarget()?.applyQuery("")
                (second as View?)?.visibility = View.GONE
            }

            2 -> {
                val adapter = owner as Word2PdfFileAdapter
                val holder = second as Word2PdfFileAdapter.FileHolder
                val file = first as MediaFileModel
                // The position is read from the holder when clicked, so it reflects where the row
                // is at that moment.
                adapter.clickListener.onFileClicked(holder.adapterPosition, file)
            }

            3 -> {
                val pen = first as LottieAnimationView
                val dialog = second as View
                val activity = owner as PDFReaderActivity

                if (activity.isToolsPassMode()) {
                    AnalyticsTracker.logAction(
                        "tools_pass", "tools_pass_done_signature"
                    )
                }
                // Once set, the flag is not cleared here, so this feature-use event is logged at
                // most once per activity instance.
                if (!activity.signUsedLogged) {
                    activity.signUsedLogged = true
                    AnalyticsTracker.logAction(
                        "corefeature_use", "feature_ok_sign"
                    )
                }

                // Sign mode is switched off before choosing between saving and exiting.
                activity.setSignMode(false)

                // This is true only when `readerView` exists and holds a signature view.
                val isDocSigned = activity.readerView?.hasSignViews() == true
                // Either placed signature views or recorded sign changes send the click down the
                // save path.
                if (isDocSigned || activity.hasSignChanges) {
                    AnalyticsTracker.logAction(
                        "files_readpage", "pdfread_sign_done"
                    )
                    val premiumHelper = PremiumHelper.getInstance(activity)

                    val fcmHelper = RemoteConfig.getInstance()
                    val subscriptionEnable = fcmHelper.isSupportSubscriptionRegion(activity)
                    val isPremiumUser = premiumHelper.isPremium(subscriptionEnable)
                    // A premium user always saves, and so does anyone with changes but no
                    // signature views; only a non-premium user with placed signatures is sent to
                    // the paywall.
                    if (isPremiumUser || !isDocSigned) {
                        activity.applySignatures(SignatureSaveTask(dialog, pen, activity))
                    } else {
                        val intent = Launcher.createIntentWithDefaults(
                            activity, 4, "signature_${activity.sourceTag()}"
                        )
                        // The callback is stored before launching so that the paywall result has a
                        // handler when it comes back.
                        activity.resultCallback = SignatureResultCallback(activity, pen, dialog)
                        activity.resultLauncher.launch(intent)
                    }
                } else {
                    // With no signature views and no changes, the exit is logged and sign mode is
                    // left without saving.
                    AnalyticsTrackerCompat.trackSignExit(activity)
                    activity.exitSignMode()
                }

                // Runs after every path above: all SignatureImageViewGroup children across the
                // map's values have their path info saved, and any failure is logged and ignored.
                activity.readerView?.childSignViews?.run {
                    try {
                        val signViews = values.flatten().filterNotNull()
                            .filterIsInstance<SignatureImageViewGroup>()

                        activity.saveSignaturePaths(signViews.map { sp -> sp.signaturePathInfo })

                    } catch (e: Exception) {
                        ErrorLogger.logException("fsdfd", e)
                    }
                }
            }

            else -> {
                val mergeDialog = owner as MergeRenameDialog
                val settings = AppSettings.getInstance(mergeDialog.ownerContext)
                val keepOldChecker = first as AppCompatImageView?
                settings.keepOldMerge = keepOldChecker?.isSelected == true
                PrefsStore.putBoolean(
                    PrefsStore.getInstance(settings.context), "is_keep_old_merge", settings.isKeepOldMerge()
                )

                // If this view is null, the safe call gives null and toString() turns it into the
                // text "null", which becomes the name.
                val param = second as RenameLayoutView?
                val name = param?.getText().toString().trim()
                val activity = mergeDialog.mergeCallback.activity
                val db = FileDataRepo.getInstance(activity)
                val docs = mergeDialog.mergeCallback.list

                // The target folder comes from the last document's directory, and an empty list
                // makes last() throw. If no folder matches, no merge is launched, but the dialog
                // is still dismissed and the events are logged.
                db.findAiFolderByPath(docs.last().dirPath)?.let { folder ->
                    activity.launch(Dispatchers.Main) {
                        activity.mergeDocuments(docs, folder, name)
                    }
                }

                // Clearing the flag lets the merge dialog be shown again later.
                activity.mergeDialogShown = false
                AnalyticsTracker.logAction("corefeature_use", "feature_ok_merge")
                mergeDialog.dismiss()
                AnalyticsTracker.logAction(
                    "mergepdf", "merge_" + if (keepOldChecker?.isSelected == true) "keep" else "not"
                )
                // The rename event is logged only when the dialog recorded a rename.
                if (mergeDialog.renamed) {
                    AnalyticsTracker.logAction(
                        "mergepdf", "merge_rename_success"
                    )
                }
            }
        }
    }
}
