/*
 * Bottom sheet that hosts QualityAdapter in a vertical list and logs a show event when its content
 * is built. If IapRepo.shouldShowPurchase returns false at that time, it registers a purchase-type
 * listener that selects ORIGINAL and refreshes the list. It unregisters that listener on dismiss.
 */
package app.sydanor

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.billing2.EraseStateCallback
import app.compat.ViewUtils
import app.iap.IapRepo
import app.share.FileSizeDialogCoroutine.FileSizeDialogCallbacks
import app.ui.click.ViewClickHandler
import app.ui2.ClickListener
import app.image.ImageQuality
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

class QualityBottomSheet(
    val activity: Activity,
    val files: List<String>,
    val shareCallbacks: FileSizeDialogCallbacks
) : BaseAppBottomSheetDialog(activity, R.style.BottomSheetDialogStyle) {

    /**
     * Created in initContent. bindViews reads it, so running bindViews first would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: QualityAdapter
    /**
     * Non-null only after initContent has registered a listener; dismiss uses it to unregister.
     */
    var proListener: EraseStateCallback? = null

    override fun dismiss() {
        super.dismiss()
        val listener = this.proListener
        if (listener != null) {
            IapRepo.getInstance(activity).removePurchaseTypeListener(listener)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_quality_sheet
    }

    override fun initContent() {
        val fileList = this.files
        val context = this.context
        this.adapter = QualityAdapter(context, fileList, this)
        AnalyticsTracker.trackEvent("share_filequality", "share_filequality_show")
        val hostActivity = this.activity
        val repo = IapRepo.getInstance(hostActivity)
        val remoteConfig = RemoteConfig.getInstance()
        // The listener is registered only when shouldShowPurchase returns false here; otherwise
        // proListener stays null and dismiss removes nothing.
        if (!repo.shouldShowPurchase(remoteConfig.isSupportSubscriptionRegion(hostActivity))) {
            // Switch the selection to the original quality once the purchase state changes
            val listener = object : EraseStateCallback {
                @SuppressLint("NotifyDataSetChanged")
                override fun onStateChanged() {
                    // Sets ORIGINAL without saving it to AppSettings; notifyDataSetChanged redraws
                    // every row so the check icons follow.
                    adapter.selectedQuality = ImageQuality.ORIGINAL
                    adapter.notifyDataSetChanged()
                }
            }
            this.proListener = listener
            IapRepo.getInstance(hostActivity).addPurchaseTypeListener(this.proListener!!)
        }
    }

    override fun bindViews() {
        findViewById<View>(R.id.content)?.setOnClickListener(ClickListener(this, 1))
        findViewById<View>(R.id.start)?.let { view ->
            ViewUtils.setOnClickWithInterval(view, 600L, ViewClickHandler(this, 4))
        }
        // The adapter and a vertical LinearLayoutManager are set only if the layout has a
        // recyclerView view.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }
}
