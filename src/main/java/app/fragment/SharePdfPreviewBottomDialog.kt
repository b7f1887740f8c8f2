/*
 * Bottom sheet that previews the documents to be shared, shows or hides a watermark depending on
 * purchase state, and then lists apps to share through. initData starts collecting share targets
 * in the background, while initViews builds the preview list, watermark and title rows, wires
 * every click handler, and launches a main-thread job and a delayed runnable. Watermark state
 * lives both in the views and in shareState's shareEnabled and showDialog flags, which are set
 * together: true while unpurchased and false once purchased or reset. onShareMoreItemClick swaps
 * the preview for the app list, onAppSelected shares the checked files and dismisses, and dismiss
 * unregisters the billing listener.
 */
package app.fragment

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.analytics.AnalyticsTracker
import app.billing2.PurchaseListener
import iap.serverlog.CodedException
import app.compat.ViewUtils
import app.iap.IapRepo
import app.result.ResultHandler
import app.share.BaseSubscriptionFragment
import app.share.SharePDFHelper
import app.ui.actions.ClickHandler
import app.ui.click.ClickActionHandler
import app.ui.click.ClickActionHandler2
import app.ui.click.ClickActionListener
import androidx.core.view.ViewCompat
import ai.folder.AiDocument
import ai.folder.AiFile
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import share.ShareAppList
import app.share.ShareAppInfo
import ui.share.ShareListener

/**
 * selectedItems is consulted only when exactly one document is passed, to pre-check its pages.
 * allowWatermark can only turn the watermark on; the purchase check can still turn it off.
 */
open class SharePdfPreviewBottomDialog(
    val activity2: BaseSubscriptionFragment,
    val files: List<AiDocument>,
    val selectedItems: ArrayList<AiFile>?,
    val shareState: SharePDFHelper,
    val allowWatermark: Boolean,
    val showDetails: Boolean,
    val source: String
) : BaseAppBottomSheetDialog(
    activity2,
    R.style.FullScreenBottomSheetStyle
), CheckAllPdfsContinuation.Error, ShareListener, ShareAppAdapter.NetRequestResult {

    /**
     * Stays null until onStart finds the design bottom sheet view.
     */
    var sheetBehavior: BottomSheetBehavior<*>? = null
    var scrollView: ScrollView? = null
    var renameContainer: View? = null
    var titleText: AppCompatTextView? = null
    var progressView: View? = null
    var previewList: RecyclerView? = null
    /**
     * Null until initViews runs. If it is still null when an app is chosen, nothing is shared, but
     * the sheet still dismisses.
     */
    var previewAdapter: AiDocumentAdapter? = null
    var watermarkView: View? = null
    var watermarkText: AppCompatTextView? = null
    val snapHelper: PagerSnapHelper = PagerSnapHelper()
    /**
     * Starts at the dimension resource and is lowered in initViews to at most 40% of the screen
     * height.
     */
    var previewHeight: Int =
        activity2.resources.getDimension(R.dimen.share_pdf_preview_size).toInt()
    /**
     * Filled either by the IO coroutine started in initData or lazily by onShareMoreItemClick,
     * whichever needs it first.
     */
    var shareApps: List<ShareAppInfo>? = null
    var appsRecycler: RecyclerView? = null
    /**
     * Holds the latest main-thread job. onShareMoreItemClick replaces it, and onDetachedFromWindow
     * cancels whichever job is current.
     */
    var loadJob: Job? = null
    var adapterListener: AdRequestContext? = null
    /**
     * Registered only when the user has not purchased, and removed again in dismiss.
     */
    var billingListener: PurchaseListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_share_pdf_preview

    override fun initData() {
        // Runs in shareState.activity's scope rather than the dialog's, so the result can arrive
        // after initViews has finished.
        shareState.activity.launch(Dispatchers.IO) {
            shareApps = shareState.collectShareItems()
        }
        AnalyticsTracker.logAction("share", "share_show")
    }

    override fun initViews() {
        val activity = activity2
        renameContainer = findViewById<View?>(R.id.llRename)
        titleText = findViewById<AppCompatTextView?>(R.id.tvFileCount)
        progressView = findViewById<View?>(R.id.flProgress)
        watermarkView = findViewById<View?>(R.id.tvWatermark)
        watermarkText = findViewById<AppCompatTextView?>(R.id.tvWatermarkText)
        previewList = findViewById(R.id.rvFiles)
        scrollView = findViewById(R.id.scrollLayout)

        // Preview height is capped at 40% of the screen height
        previewHeight = minOf(
            (activity.resources.displayMetrics.heightPixels * 0.4f).toInt(),
            previewHeight
        )
        // The cast assumes the list's parent is a ConstraintLayout.
        previewList?.let { list ->
            val params = list.layoutParams as ConstraintLayout.LayoutParams
            params.height = previewHeight
            list.layoutParams = params
        }

        previewList?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            .apply {
                initialPrefetchItemCount = 2
            }
        // The snap helper makes the horizontal preview settle on one page at a time.
        snapHelper.attachToRecyclerView(previewList)

        val purchased = IapRepo.getInstance(activity).isPurchased(
            RemoteConfig.getInstance().getPurchaseKey(activity)
        )
        // The watermark is shown on the previews only when the caller allows it and the purchase
        // key is not owned.
        val showWatermark = allowWatermark && !purchased

        val flatFiles = ArrayList<AiFile>()
        // With a single document, every page is previewed and the checked set holds the positions
        // of pages found in selectedItems. For example, pages [a, b, c] with selectedItems [c, a]
        // give {0, 2}. A null selectedItems leaves every page unchecked.
        if (files.size == 1) {
            val checkedIndices = HashSet<Int>()
            val doc = files.firstOrNull()
            if (doc != null) {
                flatFiles.addAll(doc.getFileListForContext(activity))
                var firstChecked = -1
                flatFiles.forEachIndexed { index, file ->
                    if (selectedItems != null && selectedItems.contains(file)) {
                        if (firstChecked < 0) firstChecked = index
                        checkedIndices.add(index)
                    }
                }
            }

            previewAdapter = AiDocumentAdapter(
                activity,
                previewHeight,
                flatFiles,
                files,
                showWatermark,
                checkedIndices,
                CropCounter(this)
            ).also {
                previewList?.adapter = it
                previewList?.addItemDecoration(LayoutCache())
            }
        } else {
            // With several documents, only the first page of each is previewed. Documents with no
            // pages add nothing, so flatFiles can be shorter than files.
            files.forEach { doc ->
                val first = doc.getFileListForContext(activity).firstOrNull()
                if (first != null) flatFiles.add(first)
            }
            // In this mode every previewed entry starts checked.
            val allIndices = flatFiles.indices.toHashSet()
            previewAdapter = AiDocumentAdapter(
                activity,
                previewHeight,
                flatFiles,
                files,
                showWatermark,
                allIndices,
                PageViewFactory(this)
            ).also {
                previewList?.adapter = it
            }
        }

        if (!showDetails) {
            findViewById<View?>(R.id.llPdfFileNo)?.visibility = View.GONE
        }

        // This second purchase check drives the share flags and the watermark UI, independently of
        // the preview flag computed above.
        val purchasedNow = IapRepo.getInstance(activity).isPurchased(
            RemoteConfig.getInstance().getPurchaseKey(activity)
        )
        if (!purchasedNow) {
            shareState.shareEnabled = true
            shareState.showDialog = true
            watermarkText?.text = activity.getString(
                R.string.share_with_watermark,
                activity.getString(R.string.app_name)
            )
            AnalyticsTracker.logAction("share", "share_remove_show")
            // onClosed and onProductError both reset the watermark views. The other events do
            // nothing.
            billingListener = object : PurchaseListener {
                override fun onReady() {}

                override fun onClosed() {
                    resetWatermarkViews(watermarkView, watermarkText)
                }

                override fun onProductError(tag: String) {
                    resetWatermarkViews(watermarkView, watermarkText)
                }

                override fun onRestored() {}

                override fun onException(exception: CodedException) {}
            }
            // The listener was assigned just above, so it is non-null here.
            IapRepo.getInstance(activity).addPurchaseErrorListener(billingListener!!)
        } else {
            watermarkView?.visibility = View.GONE
            watermarkText?.text = activity.getString(R.string.share_no_watermark)
            findViewById<View?>(R.id.flEditWatermark)?.visibility = View.GONE
            shareState.shareEnabled = false
            shareState.showDialog = false
        }

        val single = files.firstOrNull()
        // Renaming is offered only for exactly one document. Tapping the title routes to
        // ClickHandler3 kind 0 with that document, and every click handler here is throttled to
        // 600 ms.
        if (files.size == 1 && single != null) {
            AnalyticsTracker.logAction("share", "share_rename_show")
            titleText?.text = single.displayName
            titleText?.let {
                ViewUtils.setOnThrottledClick(
                    it,
                    600L,
                    ClickHandler3(0, this, single)
                )
            }
            findViewById<View?>(R.id.ivRename)?.let {
                ViewUtils.setOnThrottledClick(it, 600L, SharePreviewClickHandler(this, 1))
            }
        } else {
            // With zero or several documents the rename icons are hidden, the title shows the
            // document count, and its end margin is zeroed since the icon beside it is gone.
            findViewById<View?>(R.id.ivRenameBg)?.visibility = View.GONE
            findViewById<View?>(R.id.ivRename)?.visibility = View.GONE
            titleText?.text = activity.getString(R.string.share_pdf_count, files.size.toString())
            titleText?.let { tv ->
                (tv.layoutParams as ConstraintLayout.LayoutParams).also { p ->
                    p.setMarginEnd(0)
                    tv.layoutParams = p
                }
            }
        }

        appsRecycler = findViewById<RecyclerView?>(R.id.rvApps)
        findViewById<View?>(R.id.tvCancel)?.let {
            ViewUtils.setOnThrottledClick(it, 600L, ClickActionHandler2(this, 1))
        }
        findViewById<View?>(R.id.tvShare)?.let {
            ViewUtils.setOnThrottledClick(it, 600L, SharePreviewClickHandler(this, 0))
        }
        findViewById<View?>(R.id.tvEditWatermark)?.let {
            // This ClickHandler is the imported app.ui.actions one, not the app.fragment class
            // used for the save button below.
            ViewUtils.setOnThrottledClick(it, 600L, ClickHandler(this, 3))
        }
        // Save to the device (the fragment ClickHandler's save branch).
        findViewById<View?>(R.id.tvSave)?.let {
            ViewUtils.setOnThrottledClick(it, 600L, app.fragment.ClickHandler(this, 1))
        }
        findViewById<View?>(R.id.share_preview_tv_upgrade)?.let {
            ViewUtils.setOnThrottledClick(it, 600L, ShareClickHandler(this, 1))
        }
        findViewById<View?>(R.id.dialog_iv_close)?.let {
            ViewUtils.setOnThrottledClick(it, 600L, ClickActionListener(this, 3))
        }
        watermarkView?.let {
            ViewUtils.setOnThrottledClick(it, 600L, ClickActionHandler(this, 2))
        }
        // The job is kept in loadJob so that detaching from the window cancels it.
        loadJob = shareState.activity.launch(
            Dispatchers.Main,
            block = CompressTaskResult(this)
        )

        // Posted to the main looper 400 ms later. Unlike loadJob, it is not cancelled on detach.
        Handler(Looper.getMainLooper()).postDelayed(
            LoaderRegistry(this, 0),
            400L
        )
    }

    /**
     * Without the purchase, this opens the subscription screen with code 7 and source "wm3" when
     * default is true or "wm4" otherwise. The result goes to ResultHandler(this, 2) through the
     * activity's shared resultCallback, which each call overwrites. With the purchase, the
     * watermark is removed at once.
     */
    fun openWatermarkEditor(default: Boolean) {
        val activity = activity2
        if (!IapRepo.getInstance(activity).isPurchased(
                RemoteConfig.getInstance().getPurchaseKey(activity)
            )
        ) {
            val sourceSub = if (default) "wm3" else "wm4"
            val intent = SubscribeBaseActivity.createIntent(activity, 7, sourceSub)
            activity.resultCallback = ResultHandler(this, 2)
            activity.resultLauncher.launch(intent)
        } else {
            resetWatermarkViews(watermarkView, watermarkText)
        }
    }

    /**
     * Besides hiding the watermark and clearing both share flags, this turns off the preview
     * checkboxes. It rebinds the whole list only when they were actually showing.
     */
    fun resetWatermarkViews(view: View?, pop: AppCompatTextView?) {
        view?.visibility = View.GONE
        pop?.text = activity2.getString(R.string.share_no_watermark)
        shareState.shareEnabled = false
        shareState.showDialog = false
        previewAdapter?.takeIf { it.showCheckboxes }?.also {
            it.showCheckboxes = false
            it.notifyDataSetChanged()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onShareMoreItemClick() {
        loadJob = shareState.activity.launch(Dispatchers.Main) {
            // Reuses the apps already collected by initData. Otherwise it collects them inside
            // this main-thread coroutine before building the list.
            if (shareApps == null) {
                shareApps = shareState.collectShareItems()
            }
            // The preview and file-count groups are hidden and the vertical app list takes their
            // place in the same sheet.
            findViewById<Group?>(R.id.flProductPreview)?.visibility = View.GONE
            findViewById<Group?>(R.id.llPdfFileNo)?.visibility = View.GONE
            val rv = findViewById<RecyclerView?>(R.id.share_preview_rv_more_apps)
            rv?.visibility = View.VISIBLE
            val adapter = ShareAppAdapter(
                activity2,
                shareApps!!,
                this@SharePdfPreviewBottomDialog
            )
            rv?.adapter = adapter
            rv?.layoutManager = LinearLayoutManager(activity2, RecyclerView.VERTICAL, false)
            rv?.isNestedScrollingEnabled = true
            if (rv != null) {
                ViewCompat.setNestedScrollingEnabled(rv, true)
                rv.setOnTouchListener(ScrollTouchListener(this@SharePdfPreviewBottomDialog, rv))
            }
        }
    }

    override fun onAppSelected(shareAppInfoModel: ShareAppInfo) {
        // Only the files the adapter reports as selected are shared. The sheet is dismissed
        // whether or not an adapter exists.
        previewAdapter?.also { adapter ->
            val filtered = adapter.collectSelectedFiles()
            shareState.shareFiles(filtered, shareAppInfoModel)
        }
        dismiss()
        AnalyticsTracker.logAction("share", "share_app_total")
        val appPackage = shareAppInfoModel.packageName
        val packageNames = ShareAppList.packageNames
        // A per-app event is logged only for packages in ShareAppList.packageNames, using the
        // label at the same index in appNames, with "Google Drive" mapped to "GoogleDrive". Any
        // exception during the lookup is dropped after the share has already started.
        if (packageNames.contains(appPackage)) {
            try {
                val label = ShareAppList.appNames[packageNames.indexOf(appPackage)]
                AnalyticsTracker.logAction(
                    "share",
                    "share_app_${if (label == "Google Drive") "GoogleDrive" else label}"
                )
            } catch (e: Exception) {
            }
        }
    }

    override fun dismiss() {
        // The billing listener is unregistered before the dialog closes, so later purchase events
        // do not reach a dismissed sheet.
        billingListener?.let { listener ->
            IapRepo.getInstance(activity2).removePurchaseErrorListener(listener)
        }
        super.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // When the standard design bottom sheet view is found, it opens fully expanded, skips the
        // collapsed state, cannot be hidden by default, and fills the parent's height.
        // SheetCallback then decides between snapping open and dismissing.
        findViewById<View?>(R.id.design_bottom_sheet)?.also { sheetView ->
            val behavior = BottomSheetBehavior.from(sheetView)
            sheetBehavior = behavior
            behavior.apply {
                skipCollapsed = true
                isFitToContents = true
                isHideable = false
                state = BottomSheetBehavior.STATE_EXPANDED
                isDraggable = true
                addBottomSheetCallback(SheetCallback(this, this@SharePdfPreviewBottomDialog))
            }
            sheetView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            sheetView.requestLayout()
            scrollView?.isNestedScrollingEnabled = true
            // The scroll listener receives the behavior so that scrolling inside the sheet can
            // interact with dragging it.
            scrollView?.setOnScrollChangeListener(
                AttachActivityWorkCoroutine(behavior)
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadJob?.cancel(null)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
