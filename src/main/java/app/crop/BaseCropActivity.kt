/*
 * Runs the crop screen. It shows a list of AiFile pages in a ViewPager2, lets the user step
 * through them, and reflects each page's crop state in the bottom auto-crop and no-crop options.
 * onCreate reads the intent extras into sourceType, cardType and entryMode and binds the views. A
 * subclass then fills pages and calls setupPager, setupControls and showSwipeGuide. From then on,
 * pageChangeListener keeps currentPage, the indicator text, the arrows and the option tints in
 * step with the pager. When hasLeadingPlaceholder is true, the pager has one slot more than pages,
 * and code that indexes pages must allow for that extra slot.
 */
package app.crop

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import ai.folder.AiDocument
import ai.folder.AiFile
import app.ai.file.rebuildAiFileCache
import app.ai.file.restoreAiFileImage
import app.ai.file.rotateAiImage
import app.ai.filter.CropCache
import app.analytics.AnalyticsTracker
import app.anim.ClickDispatcher
import app.anim.TaggedClickListener
import app.compat.ViewUtils
import app.dialog.ProgressCounterDialog
import app.dialog.TransparentDialog
import app.dispatch2.CallbackAdapter
import app.dispatch2.ClickCallback
import app.dispatch3.ActionDispatcher
import app.enums.CaptureType
import app.enums.DocumentType
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.guide.GuideHelper
import app.imagecrop.CropData
import app.scan.isCreateNew
import app.scan.isCreateOrAddNew
import app.scan.toTypeKey
import app.scan.typeFromValue
import app.share.DispatchRunnable
import app.ui.actions.ClickHandler
import app.ui.actions.ViewActionHandler
import app.ui.click.ClickActionListener
import app.ui.click.MultiRoleCallback
import app.ui2.ClickListener
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ocr.BaseOcrActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityCard
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.view.PageIndicator

/**
 * Subclasses must supply createPagerAdapter. Item check changes arrive through onItemStateChanged
 * and are recorded in pageFlags and userChanged.
 */
@SuppressLint("SetTextI18n")
abstract class BaseCropActivity : BaseOcrActivity(), ItemStateListener {

    var indicatorView: PageIndicator? = null
    var toolbarView: View? = null
    var doneView: View? = null
    var bottomOptionAutoLayout: View? = null
    var bottomOptionNoCropLayout: View? = null
    var retakeView: View? = null
    var nextView: View? = null
    var retakeLabel: AppCompatTextView? = null
    var rightOptionView: View? = null
    var autoIcon: AppCompatImageView? = null
    var autoLabel: AppCompatTextView? = null
    var noCropIcon: AppCompatImageView? = null
    var noCropLabel: AppCompatTextView? = null
    var bottomToolsContainer: ViewGroup? = null
    var guideContainer: ViewGroup? = null
    var guideAnchorView: View? = null
    var guideTouchView: View? = null
    var cropHelper: TransparentDialog? = null
    var loadingDialog: ProgressCounterDialog? = null
    var bottomBarLayout: LinearLayout? = null
    var pagerView: ViewPager2? = null
    var pagerAdapter: BaseCutAdapter? = null
    /**
     * Pager position of the visible page. With a placeholder slot it can equal pages.size, so read
     * it through getCurrentPage, which returns null in that case.
     */
    var currentPage: Int = 0
    var cardType: DocumentType? = null
    var entryMode: Int = 0
    var multiRoleCallback: MultiRoleCallback? = null
    var coroutineJob: Job? = null
    var userChanged: Boolean = false
    var sessionState: AiDocument? = null
    /**
     * One Boolean per page. It is set by onItemStateChanged and cleared by updateOptionStates.
     * While it is null, countCheckedPages returns 0 and every flag update is skipped.
     */
    var pageFlags: ArrayList<Boolean>? = null
    var pendingFlag: Boolean = false
    var ivCameraAdd: View? = null
    var autoCropEnabled: Boolean = false
    var ready: Boolean = false
    var pages: ArrayList<AiFile> = ArrayList()
    /**
     * The getter is renamed for JVM callers to cropSourceType. Kotlin code still uses sourceType.
     */
    @get:JvmName("cropSourceType")
    var sourceType: Int = DocumentType.TYPE_CREATE_NEW.code
    var showBottomBar: Boolean = true
    /** True until a subclass has set up its pages and views. */
    var isFirstLoad: Boolean = true

    /**
     * Registered in setupPager and unregistered in onDestroy, so the same instance must be used
     * for both calls.
     */
    val pageChangeListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // The guide only fades while the user swipes away from the first page, and only if the
            // guide container's tag is the Boolean false.
            if (this@BaseCropActivity.currentPage == 0) {
                val guide = this@BaseCropActivity.guideContainer
                if (guide != null && guide.visibility == 0) {
                    val guide1 = this@BaseCropActivity.guideContainer
                    if (guide1 != null && guide1.tag == false) {
                        // Alpha is the fourth power of what remains of the swipe. At offset 0.5,
                        // alpha is 0.5^4 = 0.0625, so the guide is nearly gone halfway through the
                        // swipe.
                        val remaining = 1 - positionOffset
                        val guide2 = this@BaseCropActivity.guideContainer
                        guide2!!.alpha = remaining * remaining * remaining * remaining
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
            val activity = this@BaseCropActivity
            // Positions outside 0 until getPageCount are ignored, so currentPage never leaves that
            // range through this path.
            if (position >= activity.getPageCount() || position < 0) return
            activity.currentPage = position
            activity.updateIndicatorText()
            // With a placeholder slot, the option icons are first reset to white. The whole bottom
            // tool row is then enabled only when a real page is selected. Example: 3 pages give 4
            // slots, and selecting position 3 makes getCurrentPage null, so every tool is disabled
            // and dimmed to 0.4 alpha.
            if (activity.hasLeadingPlaceholder()) {
                val page = activity.getCurrentPage()
                val hasPage: Boolean = page != null
                val list = ColorStateList.valueOf(Color.WHITE)
                val autoIconView = activity.autoIcon
                autoIconView?.imageTintList = list
                val autoLabelView = activity.autoLabel
                autoLabelView?.setTextColor(Color.WHITE)
                val noCropIconView = activity.noCropIcon
                noCropIconView?.imageTintList = list
                val noCropLabelView = activity.noCropLabel
                noCropLabelView?.setTextColor(Color.WHITE)
                val container = activity.bottomToolsContainer
                if (container != null) {
                    var index = 0
                    while (index < container.childCount) {
                        // A null child would mean the child count and the children disagree, so it
                        // throws instead of skipping.
                        val child = container.getChildAt(index) ?: throw IndexOutOfBoundsException()
                        child.isEnabled = hasPage
                        child.alpha = if (hasPage) 1.0f else 0.4f
                        index++
                    }
                }
            }
            activity.updateOptionStates(position)
            // Leaving the first page dismisses the swipe guide for good. Visibility 8 is
            // View.GONE.
            if (activity.currentPage != 0) {
                val guide = activity.guideContainer
                if (guide != null && guide.visibility == 0) {
                    activity.guideContainer?.visibility = 8
                    if (activity.getPageCount() > 1) {
                        activity.indicatorView?.hideGuide()
                    }
                    activity.guideTouchView?.visibility = 8
                }
            }
            // The arrows follow the position: the first slot disables previous and the last slot
            // disables next. With a single slot the navigation is hidden entirely.
            if (activity.getPageCount() > 1) {
                if (position == 0) {
                    activity.indicatorView?.disablePrevious()
                } else {
                    activity.indicatorView?.enablePrevious()
                }
                if (position == activity.getPageCount() - 1) {
                    activity.indicatorView?.disableNext()
                } else {
                    activity.indicatorView?.enableNext()
                }
            } else {
                activity.indicatorView?.hideNavigation()
            }
            // onPageChanged runs before refreshUi, so subclass hooks see the new currentPage and
            // the updated option tints.
            activity.onPageChanged(position)
            activity.refreshUi()
        }
    }

    /**
     * When true, getPageCount adds one slot after the real pages, and updateIndicatorText and
     * onPageSelected treat that slot specially.
     */
    open fun hasLeadingPlaceholder(): Boolean = false

    /**
     * Every subclass except CutActivityCard counts as filter mode. Filter mode picks the dark
     * status bar, white option tints and the dark loading dialog style.
     */
    override fun isFilterMode(): Boolean = !(this is CutActivityCard)

    /**
     * Returns "crop_" plus the type key only when sourceType is not 13576, when sourceType 4366
     * also has the "j" extra, and when cardType is a create-new type. In every other case it
     * returns an empty string.
     */
    override fun getAnalyticsName(): String {
        val sourceType = this.sourceType
        if ((if (sourceType == 13576) false else {
                if (sourceType == 4366) { intent.hasExtra("j") } else { true }
            }) && isCreateNew(cardType)) {
            val card = cardType
            val typeKey = card?.let { toTypeKey(it) }
            return "crop_$typeKey"
        }
        return ""
    }

    open fun isRetakeEnabled(): Boolean = false

    open fun onPageReady() {}

    open fun onPagesUpdated() {}

    /**
     * No-op by default. startSaveAsync calls it on the main dispatcher with its whole argument.
     */
    open suspend fun loadPageState(whole: Boolean = false) {
    }

    /**
     * Hops to the main thread before touching the adapter, because callers may run on a background
     * dispatcher.
     */
    open suspend fun refreshPage(index: Int) {
        withContext(Dispatchers.Main) {
            pagerAdapter?.onPageStateChanged(index, false)
        }
    }

    /**
     * Goes through launchCropping and launchCropJob, so overriding either one changes what a
     * restart does.
     */
    open fun restartCrop() {
        launchCropping()
    }

    /**
     * pages must be filled before this call, or the saved currentPage is not restored. An
     * offscreen limit of 1 keeps one neighbour page built on each side. The initial item is set
     * without animation and only when currentPage indexes a real page, not the placeholder slot.
     */
    open fun setupPager() {
        pagerAdapter = createPagerAdapter()
        pagerView?.offscreenPageLimit = 1
        pagerView?.adapter = pagerAdapter
        pagerView?.registerOnPageChangeCallback(pageChangeListener)
        val size = pages.size
        val page = this.currentPage
        if (page in 0..<size) {
            pagerView?.setCurrentItem(page, false)
        }
        pagerView?.post(ActionDispatcher(this, 13))
    }

    /**
     * Swallows the system back press without calling super, so back navigation happens only
     * through the iv_back click handler.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Filter mode gets a dark status bar. Otherwise the colour is -1, which is opaque white,
        // and the second argument is true.
        setStatusBarColor2(if (isFilterMode()) Color.parseColor("#070c15") else -1, !isFilterMode())
        sourceType = intent.getIntExtra("sxc", DocumentType.TYPE_CREATE_NEW.code)
        // For source types 13576 and 4366, the document type comes from the separate "k" extra.
        // Otherwise the source code itself is the type.
        cardType = if (sourceType == 13576 || sourceType == 4366) {
            typeFromValue(intent.getIntExtra("k", DocumentType.TYPE_CREATE_NEW.code))
        } else {
            typeFromValue(sourceType)
        }
        entryMode = intent.getIntExtra("f", 0)
        val activity = this
        if (activity.cardType != null) {
            // For ID-card capture when creating or adding, the chosen type is remembered in
            // AppSettings and written to prefs under type_id_card_selected. The switch keys on
            // enum ordinals, so reordering DocumentType changes which code gets stored.
            if (activity.cardType!!.captureType == CaptureType.ID_CARD && isCreateOrAddNew(activity.cardType!!)) {
                val settings = AppSettings.getInstance(activity)
                val type: DocumentType = when (activity.cardType!!.ordinal) {
                    6 -> DocumentType.TYPE_CREATE_NEW
                    7 -> DocumentType.TYPE_CREATE_NEW_OCR
                    8 -> DocumentType.TYPE_CREATE_NEW_ID_SINGLE
                    9 -> DocumentType.TYPE_CREATE_NEW_ID_CARD
                    10 -> DocumentType.TYPE_CREATE_NEW_ID_PASSPORT
                    11 -> DocumentType.TYPE_CREATE_NEW_ERASE
                    else -> activity.cardType!!
                }
                val code = type.code
                settings.typeIdCardSelected = code
                PrefsManager.getInstance(settings.context).putInt("type_id_card_selected", code, false)
            }
        }
        // PageIndicator wraps the toolbar include. Any view below may be missing from a subclass
        // layout, which is why every later use is null-safe.
        val view = findViewById<View>(R.id.include8)
        activity.toolbarView = view
        activity.indicatorView = PageIndicator(activity, view)
        activity.doneView = findViewById(R.id.done)
        activity.pagerView = findViewById(R.id.vpCrop)
        activity.guideAnchorView = findViewById(R.id.range_seek_bar_guide)
        activity.guideContainer = findViewById(R.id.layout_guide_identity_card)
        activity.guideTouchView = findViewById(R.id.backView)
        activity.retakeView = findViewById(R.id.layout_retake)
        activity.nextView = findViewById(R.id.layout_next)
        activity.retakeLabel = findViewById(R.id.txt_retake)
        activity.rightOptionView = findViewById(R.id.layout_view)
        activity.bottomOptionAutoLayout = findViewById(R.id.layout_option_auto_crop)
        activity.autoLabel = findViewById(R.id.txt_option_auto_crop_cs)
        activity.autoIcon = findViewById(R.id.imgTabOff)
        activity.bottomOptionNoCropLayout = findViewById(R.id.layout_no_crop)
        activity.noCropLabel = findViewById(R.id.txt_no_crop)
        activity.noCropIcon = findViewById(R.id.img_auto_no_crop)
        activity.bottomToolsContainer = findViewById(R.id.layout_bottom)
        activity.bottomBarLayout = findViewById(R.id.bottom_bar)
    }

    /**
     * Releases the callback session and detaches the page listener so the pager no longer calls
     * back into this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        multiRoleCallback?.releaseSession()
        pagerView?.unregisterOnPageChangeCallback(pageChangeListener)
    }

    /**
     * Wires the toolbar, back, done, retake or rotate, next, auto-crop and no-crop controls. It
     * must run after pages is filled, because both getPageCount and pages.size pick the branches.
     */
    fun setupControls() {
        if (getPageCount() > 1) {
            // The swipe guide takes over the toolbar when it is about to be shown
            var guideWillShow = false
            // The swipe guide applies only without the "j" extra, with "h" false, and with the
            // camera available. In that case the toolbar and the camera-add button are made
            // invisible (4) to leave room for the guide.
            if (!intent.hasExtra("j") && !intent.getBooleanExtra("h", false)) {
                if (AppSettings.getInstance(this).isCameraAvailable()) {
                    toolbarView?.visibility = 4
                    ivCameraAdd?.visibility = 4
                    guideWillShow = true
                } else {
                    DebugChecks.ensure(this)
                }
            }
            // Without a guide the user starts on the first page, so previous is disabled and next
            // is enabled straight away.
            if (!guideWillShow) {
                indicatorView?.hideGuide()
                indicatorView?.disablePrevious()
                indicatorView?.enableNext()
                onPagesUpdated()
            }
            updateIndicatorText()
            // Arrow taps are ignored during a fake drag and are clamped to 0..getPageCount-1, so
            // they cannot race a programmatic scroll or step past either end.
            indicatorView?.navigationListener = object : PageIndicator.NavigationListener {
                override fun onNext() {
                    val pager = this@BaseCropActivity.pagerView
                    if ((pager == null || !pager.isFakeDragging) && currentPage < getPageCount() - 1) {
                        this@BaseCropActivity.pagerView?.currentItem = currentPage + 1
                    }
                }

                override fun onPrevious() {
                    val pager = this@BaseCropActivity.pagerView
                    if (pager == null || !pager.isFakeDragging) {
                        val page = currentPage
                        if (page != 0) {
                            this@BaseCropActivity.pagerView?.currentItem = page - 1
                        }
                    }
                }
            }
        } else {
            indicatorView?.hideNavigation()
            onPagesUpdated()
        }
        ViewUtils.setClickListener(findViewById<View>(R.id.iv_back), ViewActionHandler(this, 21))
        if (isRetakeEnabled()) {
            AnalyticsTracker.logAction("crop", "crop_done_show")
        }
        val done = doneView
        if (done != null) {
            // Done taps closer together than 600 ms are dropped, so a double tap cannot start two
            // finishes.
            ViewUtils.setThrottledClickListener(done, 600L, TaggedClickListener(this, 14)::onClick)
        }
        // Retake-all appears only with several pages, when sourceType is neither 4366 nor 13576,
        // and when entryMode is not 34. Otherwise the right-hand option rotates the current page
        // through setCurrentPageChecked(true).
        if (pages.size > 1 && sourceType != 4366 && sourceType != 13576 && entryMode != 34) {
            rightOptionView?.visibility = 8
            retakeView?.visibility = 0
            retakeLabel?.text = getString(R.string.retake_all)
            if (isRetakeEnabled()) {
                AnalyticsTracker.logAction("crop", "crop_retake_show")
            }
            val retake = retakeView
            if (retake != null) {
                ViewUtils.setThrottledClickListener(retake, 600L, ClickActionListener(this, 22))
            }
        } else {
            retakeView?.visibility = 8
            rightOptionView?.visibility = 0
            if (isRetakeEnabled()) {
                AnalyticsTracker.logAction("crop", "crop_right_show")
            }
            rightOptionView?.setOnClickListener { setCurrentPageChecked(true) }
        }
        nextView?.setOnClickListener(ClickListener(this, 10))
        // Auto-crop is started for the page visible at tap time, with false passed to the
        // coroutine.
        bottomOptionAutoLayout?.setOnClickListener { launch { StartAutoCropCoroutine(currentPage, this@BaseCropActivity, false).run() } }
        bottomOptionNoCropLayout?.setOnClickListener(ClickCallback(this, 12))
    }

    /**
     * Shows the swipe guide at most once. Bit 0x80 of the stored guide value is tested, then set
     * and persisted under guide_ss whether or not the camera is available, so later calls skip
     * straight to restoring the toolbar.
     */
    fun showSwipeGuide() {
        val noExtras = !this.intent.hasExtra("j") && !this.intent.getBooleanExtra("h", false)
        if (this.getPageCount() > 1 && noExtras) {
            if ((GuideHelper.of(this).context.let { AppSettings.getInstance(it).getGuideShownCount() } and 0x80) == 0) {
                if (!AppSettings.getInstance(this).isCameraAvailable()) {
                    DebugChecks.ensure(this)
                    if (this.getPageCount() > 1) {
                        toolbarView?.visibility = 0
                    }
                    onPagesUpdated()
                } else {
                    toolbarView?.visibility = 4
                    ivCameraAdd?.visibility = 4
                    guideContainer?.visibility = 0
                    guideTouchView?.visibility = 0
                    // The guide anchor is handled after layout. The FloatRef is state the touch
                    // listener keeps between touch events.
                    guideAnchorView?.post(DispatchRunnable(this, 15))
                    val ref = kotlin.jvm.internal.Ref.FloatRef()
                    guideTouchView?.setOnTouchListener(SwitchedTouchListener(0, ref, this))
                }
                val context = GuideHelper.of(this).context
                val flags = AppSettings.getInstance(context).getGuideShownCount() or 0x80
                val settings = AppSettings.getInstance(context)
                settings.guideFlags = flags
                PrefsManager.getInstance(settings.context).putInt("guide_ss", flags, false)
                AnalyticsTracker.logAction("guide_new", "guide_swipe_show")
                return
            }
            DebugChecks.ensure(this)
        }
        // Reached when the guide is not shown. The toolbar is made visible for multi-page
        // sessions, and subclasses are told the page set is ready.
        if (this.getPageCount() > 1) {
            toolbarView?.visibility = 0
        }
        onPagesUpdated()
    }

    open fun refreshUi() {
        launch(Dispatchers.IO) {
        }
    }

    /**
     * Writes "position/total", where the total is always pages.size. On the placeholder slot the
     * raw position is shown: with 3 pages and position 3 the text is "3/3", while position 1 shows
     * "2/3".
     */
    open fun updateIndicatorText() {
        if (this.hasLeadingPlaceholder()) {
            if (this.currentPage == this.getPageCount() - 1) {
                indicatorView?.updateText("" + this.currentPage + "/" + this.pages.size)
                return
            } else {
                indicatorView?.updateText("" + (this.currentPage + 1) + "/" + this.pages.size)
                return
            }
        } else {
            indicatorView?.updateText("" + (this.currentPage + 1) + "/" + this.pages.size)
            return
        }
    }

    /**
     * A flag is only ever raised here, because it is ORed with selected. Indexes outside pageFlags
     * are ignored, and updateOptionStates may lower the flag again right afterwards.
     */
    override fun onItemStateChanged(index: Int, selected: Boolean) {
        userChanged = true
        val flags = pageFlags
        if (flags != null && index in 0..<flags.size) {
            flags.set(index, flags.get(index) || selected)
        }
        updateOptionStates(index)
    }

    /**
     * Chooses one of three option states for a page. Points that span the whole image, or missing
     * cropData, highlight no-crop. Auto-only crops highlight auto. Any other crop leaves both
     * options neutral. The highlighted option is disabled so it cannot be applied twice.
     */
    open fun updateOptionStates(index: Int) {
        if (index >= this.pages.size || index < 0) return
        val blue = ColorStateList.valueOf(Color.parseColor("#1977F8"))
        // -1 is opaque white, used on the dark filter-mode background.
        val base = ColorStateList.valueOf(if (this.isFilterMode()) -1 else Color.parseColor("#0A141B"))
        val page = this.pages[index]
        val crop = page.cropData
        if (crop != null) {
            val manual = crop.manualCropPointList
            // Points spanning the whole image mean the page is left uncropped
            val isDefault = manual != null && manual.size == 8 &&
                !(manual[0] > 0.0001f) &&
                !(manual[1] > 0.0001f) &&
                !(abs(manual[2] - 1.0f) > 0.0001f) &&
                !(manual[3] > 0.0001f) &&
                !(manual[4] > 0.0001f) &&
                !(abs(manual[5] - 1.0f) > 0.0001f) &&
                !(abs(manual[6] - 1.0f) > 0.0001f) &&
                !(abs(manual[7] - 1.0f) > 0.0001f)
            // The eight values are x,y pairs for the corners. The default is exactly [0,0, 1,0,
            // 0,1, 1,1] within 0.0001, so a corner at 0.00005 still counts as uncropped.
            if (!isDefault) {
                if (CropData.isAutoOnly(page)) {
                    autoIcon?.imageTintList = blue
                    autoLabel?.setTextColor(blue)
                    bottomOptionAutoLayout?.isEnabled = false
                    noCropIcon?.imageTintList = base
                    noCropLabel?.setTextColor(base)
                    bottomOptionNoCropLayout?.isEnabled = true
                    // An auto-only crop clears the page's check flag, as does the no-crop state at
                    // the end of the method.
                    pageFlags?.let { flags -> if (index in 0..<flags.size) flags[index] = false }
                    return
                }
                autoIcon?.imageTintList = base
                autoLabel?.setTextColor(base)
                bottomOptionAutoLayout?.isEnabled = true
                noCropIcon?.imageTintList = base
                noCropLabel?.setTextColor(base)
                bottomOptionNoCropLayout?.isEnabled = true
                return
            }
        }
        autoIcon?.imageTintList = base
        autoLabel?.setTextColor(base)
        bottomOptionAutoLayout?.isEnabled = true
        noCropIcon?.imageTintList = blue
        noCropLabel?.setTextColor(blue)
        bottomOptionNoCropLayout?.isEnabled = false
        pageFlags?.let { flags -> if (index in 0..<flags.size) flags[index] = false }
    }

    /**
     * Rotates the current page's image, if there is one, then tells the adapter about the same
     * position even when it is the placeholder slot.
     */
    open fun setCurrentPageChecked(checked: Boolean) {
        val page = this.getCurrentPage()
        if (page != null) {
            rotateAiImage(page, this, checked, true)
        }
        pagerAdapter?.onPageStateChanged(this.currentPage, checked)
        refreshUi()
    }

    /**
     * Runs processAllPages on the main dispatcher. The returned Job lets callers wait for or
     * cancel the run.
     */
    open fun launchCropJob(): Job {
        return launch(Dispatchers.Main) {
            processAllPages()
        }
    }

    open fun launchCropping() {
        launchCropJob()
    }

    abstract fun createPagerAdapter(): BaseCutAdapter?

    suspend fun processAllPages() {
        // The crop cache is prepared before any page is rebuilt. Each page is then rebuilt,
        // restored and has its removed-filter name cleared, in list order.
        CropCache.prepare(this)
        pages.forEach { page ->
            rebuildAiFileCache(page, this)
            restoreAiFileImage(page, this)
            page.removeFilterName = ""
        }
    }

    /**
     * The adapter hears about position 0 only when sourceType is 13576. onPagesUpdated runs for
     * every position.
     */
    open fun onPageChanged(position: Int) {
        if ((this.sourceType == 13576 || position != 0) && pagerAdapter != null) {
            pagerAdapter?.onPageChanged(position)
        }
        onPagesUpdated()
    }

    /** The pages whose crop points are saved when the user goes on. */
    fun getCropListForSave(): ArrayList<AiFile> = pages

    /**
     * Returns null on the placeholder slot, which is what disables the bottom tools in
     * onPageSelected.
     */
    fun getCurrentPage(): AiFile? {
        return if (this.currentPage >= pages.size) null else pages[this.currentPage]
    }

    /**
     * Example: 5 pages with a placeholder give 6 pager slots.
     */
    fun getPageCount(): Int {
        return this.pages.size + (if (this.hasLeadingPlaceholder()) 1 else 0)
    }

    /**
     * The Job completes when the subclass's loadPageState returns.
     */
    open fun startSaveAsync(whole: Boolean): Job {
        return launch(Dispatchers.Main) {
            loadPageState(whole)
        }
    }

    /**
     * Counts true entries, so 3 checked of 5 pages gives 3.
     */
    fun countCheckedPages(): Int {
        val flags = this.pageFlags ?: return 0
        var count = 0
        for (checked in flags) {
            if (checked) {
                count++
            }
        }
        return count
    }

    /**
     * The dialog is created once and reused. index is used only on that first creation, and later
     * calls just show it again.
     */
    fun showLoadingDialog(index: Int) {
        AdController.get(this).adBlocked = false
        if (this.loadingDialog == null) {
            this.loadingDialog = ProgressCounterDialog.show(this, index, R.string.edge_detection_activity_free, this.isFilterMode())
        }
        loadingDialog?.show()
    }

    /**
     * Completes the progress rather than dismissing the dialog. If no ad has loaded, the pending
     * ad request is cleared.
     */
    fun hideLoadingDialog() {
        AdController.get(this).adBlocked = true
        if (!AdController.get(this).adLoaded) {
            AdController.get(this).adPending = false
        }
        loadingDialog?.completeProgress()
    }

    /**
     * A flag value of 0 exposed as a static field for Java callers.
     */
    companion object {
        @JvmField
        val NO_FLAG: Int = 0
    }
}
