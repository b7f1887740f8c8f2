package zalrorio.scan.pdf.scanner.free.logic.pdf

import ai.folder.AiDocument
import ai.folder.AiFile
import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ProgressCounterDialog
import app.filedata.FileDataRepo
import app.iap.IapRepo
import app.share.SharePDFHelper
import app.ai.dialog.RenameAiDocumentDialog
import kotlinx.coroutines.launch
import pdfpreview.PdfPreviewClickAction
import pdfpreview.PdfPreviewExtraOptions
import pdfpreview.RenameCallback
import pdfpreview.SharePdfJob
import pdfpreview.SignStateListener
import pdfpreview.SignatureCallbacks
import signature.SizeInfo
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkPagesActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFSettingActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureManagerView
import zalrorio.scan.pdf.scanner.free.logic.signature.BottomSignOptionViewGroup
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.view.zoomlayout.ZoomLayout

/**
 * The PDF preview of a scanned document: its pages as they will be in the PDF, zoomable, with
 * signing (signatures placed on the pages, moved and sized, then drawn into the pages), the
 * watermark screen, rename and share. Extras: "sd" the document id, "pp_s" the screen it was
 * opened from, "pp_f" the entry code.
 */
class PDFPreviewActivity : BaseSignatureActivity() {

    companion object Launcher {
        fun start(activity: Activity, documentId: Long, options: PdfPreviewExtraOptions, requestCode: Int) {
            val intent = Intent(activity, PDFPreviewActivity::class.java)
            intent.putExtra("sd", documentId)
            intent.putExtra("pp_s", options.source)
            intent.putExtra("pp_f", options.from)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /** The page area that ignores touches unless signing, so the zoom layout under it gets them. */
    class SignContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RelativeLayout(context, attrs) {
        private var intercept = false

        fun setInterceptTouchEvent(intercept: Boolean) {
            this.intercept = intercept
        }

        override fun onTouchEvent(event: MotionEvent): Boolean = intercept && super.onTouchEvent(event)
    }

    var aiDocument: AiDocument? = null
    val document: AiDocument? get() = aiDocument
    val aiPages = ArrayList<AiFile>()
    val pageFiles: List<AiFile> get() = aiPages
    var pageAdapter: PDFPreviewAdapter? = null

    /** Whether an ad row may show among the pages; the row's close button turns it off. */
    var hasAd = false

    fun updateAdState(hasAd: Boolean) {
        this.hasAd = hasAd
        pageAdapter?.notifyDataSetChanged()
    }

    /** The signatures placed on each page (by page id), as views and as placements to draw. */
    val signatureMap = HashMap<Long, ArrayList<SignatureImageViewGroup>>()
    val preSignMap = HashMap<Long, ArrayList<SignatureImageViewGroup>>()
    val signatureViewsByPage = HashMap<Long, ArrayList<SignatureImageViewGroup>>()
    val signaturePositions = HashMap<Long, ArrayList<SignatureImageViewGroup.Placement>?>()

    /** Each signature's recorded placement: the page id and its entry in [signaturePositions]. */
    private val placements = HashMap<SignatureImageViewGroup, Pair<Long, SignatureImageViewGroup.Placement>>()

    var signModified = false
    var signFeatureUsed = false
    var signEnabledBefore = true
    @set:JvmName("assignBusy")
    var isBusy = false
    private var signMode = false
    var progressDialog: ProgressCounterDialog? = null
    val sharePdfHelper: SharePDFHelper get() = provideFileActions()

    @get:JvmName("lazyZoomLayout")
    private val zoomLayout by lazy { findViewById<ZoomLayout>(R.id.zoom_layout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_pdf_preview) }
    override val signContainer: SignContainerLayout by lazy { findViewById(R.id.sign_container) }
    override val signatureManager: SignatureManagerView by lazy { findViewById(R.id.signature_manager) }
    override val bottomOptions: BottomSignOptionViewGroup by lazy { findViewById(R.id.bottom_sign_options) }
    override val undoButton: View? by lazy { findViewById(R.id.iv_sign_undo) }
    override val redoButton: View? by lazy { findViewById(R.id.iv_sign_redo) }
    override val previewView: View? get() = recyclerView
    override val outerScale: Float get() = zoomLayout.currentZoom
    val renameLayoutView = lazy { findViewById<RenameLayoutView>(R.id.rename_layout) }
    val signButton: View by lazy { findViewById(R.id.btn_sign) }
    val doneButton: View by lazy { findViewById(R.id.btn_sign_done) }
    val signToolbar: View by lazy { findViewById(R.id.sign_toolbar) }
    val signTitleBar: View by lazy { findViewById(R.id.sign_title_bar) }
    val signPanel: BottomSignOptionViewGroup? get() = bottomOptions
    private val editBars: View by lazy { findViewById(R.id.preview_bottom_bar) }
    val pageNumberTop: TextView? by lazy { findViewById(R.id.tv_page_number_top) }
    val pageTotalTop: TextView? by lazy { findViewById(R.id.tv_page_total_top) }
    val pageNumberBottom: TextView? by lazy { findViewById(R.id.tv_page_number_bottom) }
    val pageTotalBottom: TextView? by lazy { findViewById(R.id.tv_page_total_bottom) }

    override fun getLayoutResId(): Int = R.layout.activity_pdf_preview

    override fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.iv_menu).setOnClickListener { onMenuClick() }
        findViewById<View>(R.id.btn_share).setOnClickListener { launch { SharePdfJob(this@PDFPreviewActivity).share() } }
        findViewById<View>(R.id.btn_watermark).setOnClickListener(PdfPreviewClickAction(this, 1))
        signButton.setOnClickListener { enterSignMode() }
        val done = PdfPreviewClickAction(this, 0)
        doneButton.setOnClickListener {
            recordPlacements()
            done(it)
        }
        renameLayoutView.value.setOnClickListener { showRenameDialog() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        val signState = SignStateListener(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) =
                signState.updatePageCounter(if (view.canScrollVertically(1)) currentPage() + 1 else aiPages.size, aiPages.size)
        })
    }

    override fun initData() {
        super.initData()
        val doc = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra("sd", 0L))
        if (doc == null) {
            finish()
            return
        }
        aiDocument = doc
        aiPages.clear()
        aiPages.addAll(doc.getFileListSorted())
        renameLayoutView.value.setText(doc.displayName)
        val adapter = PDFPreviewAdapter(this, aiPages, doc, this)
        pageAdapter = adapter
        recyclerView.adapter = adapter
        pageTotalTop?.text = "${aiPages.size}"
        pageTotalBottom?.text = "${aiPages.size}"
    }

    fun getZoomLayout(): ZoomLayout = zoomLayout

    fun getSource(): String = intent.getStringExtra("pp_s") ?: ""

    /** Opened from the tools' pass (entry code 11) rather than from a document. */
    fun isFromToolsPass(): Boolean = intent.getIntExtra("pp_f", 0) == 11

    fun isSignToolMode(): Boolean = signMode

    fun isSignFlowActive(): Boolean = signMode || isBusy

    override fun setBusy(busy: Boolean) {
        isBusy = busy
    }

    override fun onEditStateChanged(isEditing: Boolean) {
        zoomLayout.isEnabled = !isEditing
    }

    override fun applyEditState(view: SignatureImageViewGroup, isFull: Boolean) {
        view.isEditViewVisible = isFull
    }

    override fun placeSignatureView(view: SignatureImageViewGroup, params: RelativeLayout.LayoutParams) {
        // Centred in the sign layer by margins, which the page's container keeps after Done.
        params.setMargins((signContainer.width - params.width) / 2, (signContainer.height - params.height) / 2, 0, 0)
        signModified = true
    }

    override fun getTransformSize(view: SignatureImageViewGroup): TransformSizeInfo =
        TransformSizeInfo(parentViewGroup = view.parent as ViewGroup?, number = signContainer.indexOfChild(view))

    override fun onPositionChanged(left: Int, top: Int, isExternalMove: Boolean) {
        if (!isExternalMove) signModified = true
    }

    override fun onScaleChanged(newScale: Float) {
        signModified = true
    }

    /** A signature was put in the sign layer or selected there: the placements are recorded anew. */
    override fun onSignatureAttached(signatureImageView: SignatureImageViewGroup) {
        recordPlacements()
    }

    private fun currentPage(): Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    /**
     * Records where [view] now stands on [page] (by default the page shown), in place of its
     * earlier entry; with [keep] false only drops the entry.
     */
    private fun recordPlacement(view: SignatureImageViewGroup, keep: Boolean = true, page: Int = currentPage()) {
        placements.remove(view)?.let { (id, old) -> signaturePositions[id]?.remove(old) }
        val file = aiPages.getOrNull(page) ?: return
        if (!keep) return
        val placement = view.getCenterXYRotationScale()
        signaturePositions.getOrPut(file.id) { ArrayList() }!!.add(placement)
        placements[view] = file.id to placement
    }

    /** The sign layer's signatures are recorded as placed; deleted ones (on no page) lose their entries. */
    private fun recordPlacements() {
        val deleted = placements.keys.filter { v -> v.parent == null && signatureViewsByPage.values.none { v in it } }
        for (view in deleted) recordPlacement(view, false)
        for (i in 0 until signContainer.childCount) {
            (signContainer.getChildAt(i) as? SignatureImageViewGroup)?.let { recordPlacement(it) }
        }
    }

    override fun onSignatureClicked(mView: SignatureImageViewGroup?) {
        selectSignature(mView)
    }

    override fun onSizeInfoChanged(view: SignatureImageViewGroup?, preSizeInfo: SizeInfo?) {
        signModified = true
    }

    private fun enterSignMode() {
        AnalyticsTracker.logAction("signature", "signature_click")
        signMode = true
        signContainer.setInterceptTouchEvent(true)
        hideEditBars()
        signToolbar.visibility = View.VISIBLE
        signTitleBar.visibility = View.VISIBLE
        doneButton.visibility = View.VISIBLE
        showSignPopup()
    }

    fun hideEditBars() {
        editBars.visibility = View.GONE
    }

    /** Leaves sign mode; keepSigns keeps the signatures placed so far on their pages. */
    fun exitSignMode(keepSigns: Boolean) {
        signMode = false
        signContainer.setInterceptTouchEvent(false)
        if (!keepSigns) {
            for (i in 0 until signContainer.childCount) {
                (signContainer.getChildAt(i) as? SignatureImageViewGroup)?.let { recordPlacement(it, false) }
            }
            signContainer.removeAllViews()
        }
        signToolbar.visibility = View.GONE
        signTitleBar.visibility = View.GONE
        doneButton.visibility = View.GONE
        editBars.visibility = View.VISIBLE
        BottomSignOptionViewGroup.dismissSheet(bottomOptions)
    }

    /**
     * Puts the signatures of the shared container onto the page under each one's centre and leaves
     * sign mode. A page's top stands at (its y - the container's y) / zoom in the container (as
     * SignatureCallbacks.onUnselectedTapped takes a signature off a page), so that is taken off.
     */
    fun finishSigning() {
        val at = IntArray(2).also { signContainer.getLocationOnScreen(it) }[1]
        val groups = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it).findViewById<ViewGroup>(R.id.render_container) }
            .map { it to (IntArray(2).also { xy -> it.getLocationOnScreen(xy) }[1] - at) / zoomLayout.currentZoom }.sortedBy { it.second }
        for (view in (0 until signContainer.childCount).mapNotNull { signContainer.getChildAt(it) as? SignatureImageViewGroup }) {
            val centre = view.top + view.translationY + view.height / 2f
            val (group, top) = groups.lastOrNull { it.second <= centre } ?: groups.firstOrNull() ?: continue
            val page = group.tag as Int
            val file = aiPages.getOrNull(page) ?: continue
            val params = view.layoutParams as RelativeLayout.LayoutParams
            val margin = (params.topMargin - top).toInt()
            view.offsetTopAndBottom(margin - params.topMargin)
            params.topMargin = margin
            view.isSelected = false
            view.onGestureListener = SignatureCallbacks(this, view)
            val views = signatureViewsByPage.getOrPut(file.id) { ArrayList() }.apply { add(view) }
            recordPlacement(view, page = page)
            signContainer.removeView(view)
            signatureMap[file.id] = ArrayList(views)
            pageAdapter?.notifyItemChanged(page)
        }
        pageAdapter?.signatureViews = signatureViewsByPage
        exitSignMode(true)
    }

    /**
     * After the paywall of a signed document: the signatures go onto the pages only if the
     * signature option is now unlocked; else the ones being placed are dropped.
     */
    fun onSignPaywallResult() {
        if (IapRepo.getInstance(this).isUnlocked(RemoteConfig.getInstance().getSignatureOption(this))) {
            finishSigning()
        } else {
            exitSignMode(false)
        }
    }

    fun showWatermarkPanel() {
        val doc = aiDocument ?: return
        val intent = Intent(this, WatermarkPagesActivity::class.java)
        intent.putExtra("b", doc.documentId)
        intent.putExtra("a", 2)
        startActivityForResult(intent, 34)
    }

    fun showRenameDialog() {
        val doc = aiDocument ?: return
        val folder = FileDataRepo.getInstance(this).findAiFolderByPath(doc.dirPath) ?: return
        RenameAiDocumentDialog.Factory.create(this, folder, doc, RenameCallback(this)).show()
    }

    /** The menu opens the document's PDF settings (page size, orientation, margins). */
    fun onMenuClick() {
        val doc = aiDocument ?: return
        val intent = Intent(this, PDFSettingActivity::class.java)
        intent.putExtra("a", doc.documentId)
        startActivityForResult(intent, 658)
    }

    /** A page was tapped while signing: the selected signature is let go. */
    fun onRenderPageClicked(position: Int) {
        if (signMode) {
            for (i in 0 until signContainer.childCount) {
                signContainer.getChildAt(i).isSelected = false
            }
        }
    }

    fun onPageClicked() {
        hideSignPopup()
    }

    /** Back from the watermark or settings screen: the pages are shown again as they now are. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 34 || requestCode == 658) {
            initData()
        }
    }

    override fun onBackPressed() {
        if (signMode) {
            exitSignMode(false)
            return
        }
        super.onBackPressed()
    }
}
