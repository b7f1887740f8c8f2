/*
 * Handles row taps for three lists through one callable, choosing the branch by type and casting
 * owner and payload to match. Quality rows change the adapter's selection, except that tapping row
 * 0 while shouldShowPurchase returns false opens the subscription page instead. File-count rows
 * may switch to all files, then close the popup. Page-size rows move the selection and refresh the
 * two affected rows.
 */
package app.sydanor

import android.widget.PopupWindow
import app.dialogs.FileCountPopup
import app.filedata.AppSettings
import app.iap.IapRepo
import app.pagesetup.dialog.PageSizeAdapter
import app.share.ShareCallbackHandler as ShareResultCallback
import paywall.SubscribeBaseActivity
import pdfoptions.FileEntry
import app.image.ImageQuality
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * One click handler shared by three lists, chosen by type: 0 is a QualityAdapter row with an
 * ImageQuality payload, 1 is a FileCountPopup row with a PopupWindow payload, and any other
 * value is a PageSizeAdapter row with a FileEntry payload. A mismatched owner and payload throws
 * ClassCastException.
 */
class QualityClickHandler(
    val owner: Any,
    val index: Int,
    val type: Int,
    val payload: Any
) : (Any?) -> Unit {

    /**
     * Builds a page-size handler; type 2 falls through to the else branch.
     */
    constructor(owner: PageSizeAdapter, file: FileEntry, index: Int) : this(owner, index, 2, file)

    override fun invoke(v: Any?) {
        when (type) {
            0 -> {
                val adapter = owner as QualityAdapter
                val quality = payload as ImageQuality
                if (index == 0) {
                    val context = adapter.context
                    val repo = IapRepo.getInstance(context)
                    val remoteConfig = RemoteConfig.getInstance()
                    val supported = remoteConfig.isSupportSubscriptionRegion(context)
                    if (!repo.shouldShowPurchase(supported)) {
                        // The original quality needs a subscription: open the subscription page instead
                        val callbacks = adapter.owner.shareCallbacks
                        val helper = callbacks.helper
                        val intent = SubscribeBaseActivity.createIntentWithDefaults(helper.activity, 2, "hquality", 24)
                        val activity = helper.activity
                        // Sets resultCallback before launching; the selection is left unchanged
                        // and the method returns.
                        activity.resultCallback = ShareResultCallback(0, helper, callbacks.listener)
                        activity.resultLauncher.launch(intent)
                        return
                    }
                }
                // Any other row, or row 0 when shouldShowPurchase returns true, becomes the
                // selection, and every row is redrawn.
                adapter.selectedQuality = quality
                adapter.notifyDataSetChanged()
            }
            1 -> {
                val adapter = owner as FileCountPopup
                val popup = payload as PopupWindow
                // Row 0 only closes the popup; any other row first sets the all-files type to 0
                // and notifies the listener.
                if (index != 0) {
                    val prefs = AppSettings.getInstance(adapter.context)
                    prefs.setAllFilesType(0)
                    val listener = adapter.listener
                    listener.onAllFiles()
                }
                popup.dismiss()
            }
            else -> {
                val adapter = owner as PageSizeAdapter
                val file = payload as FileEntry
                val currentSelected = adapter.selectedSize
                // Tapping the entry that is already selected does nothing. Example: with the
                // selection at position 3, a tap at 1 redraws both row 3 and row 1.
                if (currentSelected != file) {
                    val oldIndex = adapter.items.indexOf(currentSelected)
                    adapter.selectedSize = file
                    adapter.notifyItemChanged(oldIndex)
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }
}
