/*
 * Shows a share sheet of target apps in four-column grids, with a recent grid shown only when that
 * list has entries, plus a vip footer whose state follows the purchase repository. Factory.create
 * is the entry point. It builds the dialog, registers eventListener with IapRepo, sets the layout,
 * binds views and adapters, then sets the footer from shouldShowPurchase. Grid taps return through
 * onAppSelected, which closes the sheet before forwarding the choice. dismiss unregisters
 * eventListener, pairing with create's registration.
 */
package app.dialog7

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppBottomSheetDialog2
import app.billing2.OfferChecks
import app.billing2.PurchaseListener
import app.compat.setDebouncedClickListener
import app.fragment.ShareAppAdapter.ShareAppListener
import app.iap.IapRepo
import app.share.ShareAppInfo
import iap.serverlog.CodedException
import zalrorio.scan.pdf.scanner.free.R
import ui.share.ShareListener

/**
 * 分享对话框
 */
class ShareDialog(
    val activity9: Activity,
    val showRecent: Boolean,
    val shareTitle: String,
    val recentShareList: List<ShareAppInfo>,
    val unRecentShareList: List<ShareAppInfo>,
    val shareCallback: ShareListener
) : BaseAppBottomSheetDialog2(activity9), ShareListener, ShareAppListener {

    var iconView: AppCompatImageView? = null
    var labelView: AppCompatTextView? = null
    var footerView: View? = null

    object Factory {
        @JvmStatic
        fun create(
            activity: Activity,
            showRecent: Boolean,
            shareTitle: String,
            recentShareList: List<ShareAppInfo>,
            unRecentShareList: List<ShareAppInfo>,
            callback: ShareListener
        ): ShareDialog {
            val dlg = ShareDialog(activity, showRecent, shareTitle, recentShareList, unRecentShareList, callback)
            val repo = IapRepo.factory
            // Registered before any view work, so purchase events that arrive while the sheet is
            // open can switch the footer through updateRecentState.
            repo.getInstance(activity).addPurchaseErrorListener(dlg.eventListener)
            // The findViewById calls below depend on running after setContentView.
            dlg.setContentView(R.layout.dialog_share_apps)

            dlg.iconView = dlg.findViewById(R.id.iv_vip)
            dlg.labelView = dlg.findViewById(R.id.tv_vip)
            dlg.footerView = dlg.findViewById(R.id.btn_vip)
            dlg.findViewById<AppCompatTextView>(R.id.title)?.setText(shareTitle)

            dlg.findViewById<View>(R.id.close)?.let { it.setDebouncedClickListener(600L) { dlg.dismiss() } }
            dlg.footerView?.let { footer ->
                footer.setDebouncedClickListener(600L) { dlg.shareCallback.onVipSelected() }
            }

            val unRecentGrid = dlg.findViewById<RecyclerView>(R.id.rv_apps)
            val adapter = ShareTargetAdapter(activity, unRecentShareList, dlg)
            unRecentGrid?.setAdapter(adapter)
            unRecentGrid?.setLayoutManager(object : GridLayoutManager(activity, 4) {})

            val recentGrid = dlg.findViewById<RecyclerView>(R.id.rv_recent_apps)
            val recentTitle = dlg.findViewById<View>(R.id.tv_recent)
            // An empty recent list hides both its grid and its heading. Otherwise the recent grid
            // gets its own adapter.
            if (recentShareList.isEmpty()) {
                recentGrid?.setVisibility(View.GONE)
                recentTitle?.setVisibility(View.GONE)
            } else {
                recentGrid?.setVisibility(View.VISIBLE)
                recentTitle?.setVisibility(View.VISIBLE)
                val recentAdapter = ShareTargetAdapter(activity, recentShareList, dlg)
                recentGrid?.setAdapter(recentAdapter)
                recentGrid?.setLayoutManager(object : GridLayoutManager(activity, 4) {})
            }

            // Example: with showRecent true and shouldShowPurchase(true) returning false, the
            // footer starts visible with the enabled brush icon.
            dlg.updateRecentState(repo.getInstance(activity).shouldShowPurchase(true))
            return dlg
        }
    }

    /**
     * With showRecent set, canShow true shows the disabled brush icon and text and hides the
     * footer, while false shows the enabled ones and the footer. Without showRecent, it only hides
     * the view with id rv_recent.
     */
    fun updateRecentState(canShow: Boolean) {
        if (showRecent) {
            if (canShow) {
                iconView?.setImageResource(R.drawable.img_share_brush_off)
                labelView?.setText(activity9.getString(R.string.fb_vip_brush_disabled))
                footerView?.setVisibility(View.GONE)
            } else {
                iconView?.setImageResource(R.drawable.img_share_brush)
                labelView?.setText(activity9.getString(R.string.fb_vip_brush_enabled))
                footerView?.setVisibility(View.VISIBLE)
            }
        } else {
            findViewById<View>(R.id.rv_recent)?.setVisibility(View.GONE)
        }
    }

    /**
     * Dismissing first also unregisters eventListener before shareCallback runs.
     */
    override fun onAppSelected(info: ShareAppInfo) {
        dismiss()
        shareCallback.onAppSelected(info)
    }

    override fun dismiss() {
        super.dismiss()
        IapRepo.factory.getInstance(activity9).removePurchaseErrorListener(eventListener)
    }

    /**
     * Built during construction, so it exists before Factory.create registers it. A closed
     * purchase flow or a product error calls updateRecentState(true), which hides the footer, and
     * offer and exception events go to OfferChecks.
     */
    private val eventListener = object : PurchaseListener {
        override fun onReady() {}
        override fun onClosed() { updateRecentState(true) }
        override fun onProductError(tag: String) { updateRecentState(true) }
        override fun onRestored() {}
        override fun onOfferSelected(a: String, b: String, c: String, d: String, e: String) {
            OfferChecks.checkOffer(a, b, c, d, e)
        }
        override fun onException(e: CodedException) { OfferChecks.checkException(e) }
    }
}
