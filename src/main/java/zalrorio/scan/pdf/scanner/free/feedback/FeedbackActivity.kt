/*
 * Runs the feedback screen. It reads the recipient, the file provider authority and a source code
 * from the launching intent, turns that source's reasons into localized labels, and lays the
 * labels out as rows of tags for the main reason list; source 2054 uses a simple list instead.
 * Picking a main reason updates the input hint and prepares a dropdown of sub-reasons. The chosen
 * sub-reason's string resource id is remembered per reason, and the dropdown collapses after a
 * pick or on an outside tap. Camera permission requests and their result handler share request
 * code 3243, and the current selections are written to the instance state bundle and rebuilt from
 * it on recreation.
 */
package zalrorio.scan.pdf.scanner.free.feedback

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.build.LocaleCompat
import app.dialog8.PermissionRefuseCameraDialog
import app.dialog8.SettingCameraDialog
import app.enums.FeedbackReason
import app.fileutil.PermissionUtil
import app.log.Logger2
import app.scan.ScanHelpers
import app.ui.click.FeedbackBottomSheetDialog
import app.ui.dispatch.BaseFeedbackActivity
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import app.ui.dispatch.DismissListener
import app.ui.dispatch.InsetsPaddingListener
import app.ui.dispatch.ViewActionRunnable
import com.google.android.spw.fc.FeedbackReasons
import feedback.ReasonItem
import feedback.TypeAdapter
import java.util.HashMap
import java.util.Locale
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AdController

/**
 * Inherits contentInput, submitView, reasons, typesList, hintView, imageView, titleView and the
 * list adapters from BaseFeedbackActivity and fills them; the public getters below hand private
 * state to the click handlers.
 */
class FeedbackActivity : BaseFeedbackActivity() {

    /**
     * Row that opens the sub-reason dropdown; it is shown only while the chosen main reason has
     * sub-reasons.
     */
    private var reasonDetailView: View? = null

    companion object {
        /**
         * Value of selectedIndex that means the placeholder hint is showing; -1 is treated the
         * same way and reset to this value.
         */
        private const val defaultIndex = 0

        /**
         * Copies the current configuration and changes only its locale, so the returned string is
         * the English text whatever the device language, while the activity's own resources stay
         * as they are.
         */
        fun getLocalizedString(activity: FeedbackActivity, resId: Int): String {
            val config = Configuration(activity.resources.configuration)
            config.setLocale(Locale.ENGLISH)
            return activity.createConfigurationContext(config).resources.getString(resId)
        }

        /**
         * Compares raw screen coordinates with the view's on-screen position, so it works for
         * views in any parent; the edges count as inside, e.g. a view 100px wide at x=20 accepts
         * rawX from 20 to 120.
         */
        fun isTouchInside(view: View, event: MotionEvent): Boolean {
            val loc = IntArray(2)
            view.getLocationOnScreen(loc)
            val x = event.rawX
            val y = event.rawY
            return x >= loc[0] && x <= loc[0] + view.width &&
                y >= loc[1] && y <= loc[1] + view.height
        }
    }

    /**
     * Extra hint shown while no sub-reason is chosen for the current reason and hidden once one
     * is.
     */
    private var otherHintView: View? = null

    // The names the reason panel's click handler (ClickDispatcher) reads.
    val mDropdownPanel: View? get() = dropdownPanel
    val mContentInput get() = contentInput
    val mSubReasonList: RecyclerView? get() = subReasonList
    val mReasonSubAdapter: FeedbackAdapter? get() = reasonSubAdapter

    // The names the submit handler (ClickDispatcher2) reads: 2054's simple list is the dratetro
    // list, the main reason list is the reason adapter, and the tags are the English texts.
    val isDrateTro: Boolean get() = useSimpleList
    val drateTroAdapter: TypeAdapter? get() = typeAdapter
    val drateTroOptions: List<ReasonItem> get() = reasons
    val drateTroTypes: List<FeedbackReason> get() = reasons2
    val reasonAdapter: FeedbackListAdapter? get() = feedbackListAdapter
    val selectedReasonRes: Int get() = selectedIndex
    val selectedFeedbackType: FeedbackReason? get() = selectedReason
    val recipient: String get() = feedbackEmail
    val fileProviderAuthority: String get() = providerAuthority
    val imagePaths: List<String> get() = photoPaths
    val contentEditText get() = contentInput
    val reasonLayout: View? get() = typesList
    val reasonHint: View? get() = hintView
    var errorIcon: View? = null
    var errorView: View? = null

    /**
     * Delegates to getLocalizedString, so the result does not follow the device language.
     */
    fun getTagText(resId: Int): String = getLocalizedString(this, resId)

    /**
     * Dropdown arrow turned by rotateArrow; when it is missing, rotateArrow does nothing.
     */
    private var arrowIcon: ImageView? = null

    /**
     * Shows either the sub-reason hint in grey or the chosen sub-reason text in dark.
     */
    private var selectedReasonText: AppCompatTextView? = null
    /**
     * Rebuilt each time a different main reason is picked or state is restored, holding that
     * reason's sub-reasons.
     */
    private var reasonSubAdapter: FeedbackAdapter? = null
    private var subReasonList: RecyclerView? = null
    private var dropdownPanel: View? = null
    /**
     * Taps inside this view do not collapse the dropdown in dispatchTouchEvent.
     */
    private var dropdownAnchor: View? = null
    // The currently selected main reason
    private var selectedReason: FeedbackReason? = null
    /**
     * Set in onCreate when the source code is 2054; setupLists then uses TypeAdapter, and the main
     * list selection is not restored.
     */
    private var useSimpleList: Boolean = false
    /**
     * Taken from the es_fe extra; onCreate refuses to start when it is blank.
     */
    private var feedbackEmail: String = ""
    /**
     * Taken from the es_pa extra and, like feedbackEmail, required to be non-blank.
     */
    var providerAuthority: String = ""
    /**
     * Chooses which reasons FeedbackReasons.reasonsFor returns; read from eif_s with 2050 as the
     * fallback.
     */
    private var sourceCode: Int = 2050
    /**
     * Localized label for each entry of reasons2, in the same order; setupLists measures these to
     * place the tags.
     */
    private var reasonLabels: ArrayList<String> = ArrayList()
    /**
     * Main reasons in display order; a position reported by the reason adapter indexes into this
     * list.
     */
    private val reasons2 = ArrayList<FeedbackReason>()
    /**
     * Holds the chosen sub-reason as a string resource id, not as a list position, since it is
     * passed to getString. -1 means nothing was stored, and defaultIndex means the hint is
     * showing.
     */
    private var selectedIndex = -1
    // Remembers the user's selected sub-reason for each main reason.
    private val selectedIndexByReason = HashMap<FeedbackReason, Int>()
    /**
     * Single instance handed out by getScanHelpers.
     */
    private val flowLayoutSettings = ScanHelpers(4)
    // Tag of the view drawn behind the status bar
    private val statusBarTag = "StatusBarPlaceholder"

    override fun getLayoutId(): Int = R.layout.activity_feedback

    /**
     * Binds the views, applies the API 35+ status bar treatment, mirrors the back arrow for RTL
     * and installs the two click handlers. The hint set here is replaced once a main reason is
     * picked.
     */
    override fun initData() {
        super.initData()
        val bgColor = resources.getColor(R.color.snow)
        if (Build.VERSION.SDK_INT >= 35) {
            val decorView = findViewById<ViewGroup>(android.R.id.content)
            // The content root is painted white, while the status bar placeholder gets the snow
            // color read above.
            decorView.setBackgroundColor(Color.WHITE)
            // Looks for a decor child that carries statusBarTag, so a placeholder already on this
            // window is reused instead of a second one being created.
            val fakeStatusBarView = (window.decorView as ViewGroup).let { decor ->
                var v: View? = null
                for (i in 0 until decor.childCount) {
                    if (decor.getChildAt(i).tag == statusBarTag) {
                        v = decor.getChildAt(i)
                        break
                    }
                }
                v ?: View(window.context).apply { tag = statusBarTag }
            }
            fakeStatusBarView.setBackgroundColor(bgColor)
            // Only a newly created placeholder is attached; it spans the full width and is as tall
            // as LayoutHelper.getStatusBarHeight reports.
            if ((window.decorView as ViewGroup).indexOfChild(fakeStatusBarView) == -1) {
                (window.decorView as ViewGroup).addView(
                    fakeStatusBarView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, LayoutHelper.getStatusBarHeight(
                            this
                        )
                    )
                )
            }
            // The listener receives the placeholder, the content view and the decor view;
            // onDestroy removes it again.
            ViewCompat.setOnApplyWindowInsetsListener(
                window.decorView,
                InsetsPaddingListener(this, fakeStatusBarView, decorView, window.decorView as ViewGroup)
            )

            // The compat controller picks the API 35/30/26/base implementation itself.
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        }

        reasonDetailView = findViewById(R.id.reasonDetailView)
        otherHintView = findViewById(R.id.otherHintView)

        errorIcon = findViewById(R.id.iv_feedback_error)
        errorView = findViewById(R.id.tv_feedback_error)
        arrowIcon = findViewById(R.id.arrowIcon)
        selectedReasonText = findViewById(R.id.selectedReasonText)
        subReasonList = findViewById(R.id.subReasonList)
        dropdownPanel = findViewById(R.id.dropdownPanel)
        dropdownAnchor = findViewById(R.id.dropdownAnchor)
        contentInput?.hint = getString(R.string.tip_please_enter_details, "6")
        contentInput?.setHintTextColor(Color.parseColor("#b2bfd8"))
        // The layout may have no ivBack, so the lookup is nullable and mirroring is skipped in
        // that case.
        val backButton = findViewById<View?>(R.id.ivBack)
        if (backButton != null) {
            // The locale list API exists from Android N; older releases expose only the single
            // deprecated locale.
            val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleCompat.firstLocale(resources.configuration.locales)
            } else {
                @Suppress("DEPRECATION")
                resources.configuration.locale
            }
            val direction = TextUtils.getLayoutDirectionFromLocale(currentLocale)
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                // In RTL locales (e.g. Arabic/Hebrew), mirror the back arrow.
                backButton.scaleX = -1f
            } else {
                // In LTR locales, keep the default orientation.
                backButton.scaleX = 1f
            }
        }
        // Both handlers are built with this activity and read its state through the public getters
        // above.
        reasonDetailView?.setOnClickListener(ClickDispatcher(this, 0))
        submitView?.setOnClickListener(ClickDispatcher2(this, 0))
    }

    override fun onPermissionDenied() {
        // Request camera permission before capture
        if (PermissionUtil.hasCameraPermission(this)) {
            // Permission already granted, open the camera page
            openCamera(this)
        } else {
            // Each request attempt logs a pms_camera action before asking.
            AnalyticsTracker.logAction("pms", "pms_camera")
            // The first call passes true and returns a status; only 2 and 3 are acted on, and any
            // other status ends here. 3243 is the code onRequestPermissionsResult matches.
            val status =
                PermissionUtil.requestCameraPermission(this, 3243, true)
            when (status) {
                // Status 2 repeats the request with the flag set to false.
                2 -> {
                    // Request camera permission
                    PermissionUtil.requestCameraPermission(
                        this, 3243, false
                    )
                }

                3 -> {
                    // Jump to settings
                    SettingCameraDialog.Launcher.show(this).show()
                }
            }
        }
    }

    /**
     * Always returns the same ScanHelpers, created once with the activity.
     */
    override fun getScanHelpers(): ScanHelpers {
        return flowLayoutSettings
    }

    /**
     * Gives each label a row and a width, then attaches either TypeAdapter or FeedbackListAdapter
     * to typesList. Entries of tagRowDataList line up one to one with reasonLabels, which is why
     * lastRowIndex can index it.
     */
    override fun setupLists() {
        val HORIZONTAL_SPACING = resources.getDimensionPixelSize(R.dimen.tag_horizontal_spacing)
        // Usable row width: screen width minus tag_min_wdp. Despite the name, it is the widest a
        // row may grow; MAX_WIDTH is half of it minus the start padding and is used when two tags
        // split a row.
        val MIN_WIDTH = resources.displayMetrics.widthPixels * 1f - resources.getDimensionPixelSize(
            R.dimen.tag_min_wdp
        )
        val MAX_WIDTH =
            MIN_WIDTH / 2f - resources.getDimensionPixelSize(
                R.dimen.items_padding_start_feedback
            )
        // Tags are measured with typeView's paint, so the text size of that view decides where
        // rows break.
        val paint = findViewById<AppCompatTextView>(R.id.typeView).paint
        var currentRow = 0
        var currentRowWidth = 0f
        var lastRowIndex = 0
        val tagRowDataList = ArrayList<TagRowData>()
        // Each tag adds its text width plus spacing to a running row total; crossing MIN_WIDTH
        // starts a new row in one of two ways.
        reasonLabels.forEachIndexed { index, type ->
            val itemWidth = paint.measureText(type) + HORIZONTAL_SPACING
            currentRowWidth += itemWidth
            if (currentRowWidth > MIN_WIDTH) {
                // The overflowing tag is the second on its row, so both tags are forced to
                // MAX_WIDTH and stay on the current row, and the next tag starts a fresh row at
                // width 0. Example with MIN_WIDTH 1000: widths 600 then 500 give 1100, index 1
                // minus lastRowIndex 0 is 1, so both become MAX_WIDTH on row 0, and a third tag of
                // 300 lands on row 1.
                if (index - lastRowIndex == 1) {
                    // Two tags share the row, each using the maximum width
                    val lastRowData = tagRowDataList[lastRowIndex]
                    // Rewriting the earlier entry works because TagRowData keeps these two fields
                    // mutable.
                    lastRowData.needMaxWidth = true
                    lastRowData.measuredWidth = MAX_WIDTH
                    tagRowDataList.add(
                        TagRowData(
                            text = type, row = currentRow, needMaxWidth = true, measuredWidth = MAX_WIDTH
                        )
                    )
                    currentRow++
                    lastRowIndex = index + 1
                    currentRowWidth = 0f
                } else {
                    // Otherwise the overflowing tag opens the next row on its own, and its width
                    // becomes the new running total.
                    currentRow++
                    tagRowDataList.add(
                        TagRowData(
                            text = type, row = currentRow, needMaxWidth = false, measuredWidth = MIN_WIDTH
                        )
                    )
                    lastRowIndex = index
                    currentRowWidth = itemWidth
                }
            } else {
                // Tags that still fit join the current row at the default width.
                tagRowDataList.add(
                    TagRowData(
                        text = type, row = currentRow, needMaxWidth = false, measuredWidth = MIN_WIDTH
                    )
                )
            }
        }

        // Populate the type list.
        if (reasons.isEmpty()) {
            // With no reasons, both the hint and the list are hidden and no adapter is attached.
            hintView?.visibility = View.GONE
            typesList?.visibility = View.GONE
        } else {
            if (useSimpleList) {
                // TypeAdapter gets the reasons without row data; its listener only hides the
                // header image and title.
                typeAdapter = TypeAdapter(reasons, object : TypeAdapter.Listener {
                    override fun onHidden() {
                        imageView?.visibility = View.GONE
                        titleView?.visibility = View.GONE
                    }
                })
                typesList?.adapter = typeAdapter

            } else {
                // The click callback receives a list position, or -1 when the selection is
                // cleared.
                feedbackListAdapter = FeedbackListAdapter(reasons, {
                    imageView?.visibility = View.GONE
                    titleView?.visibility = View.GONE
                    Logger2.log("onReasonClick position=$it")
                    // Clearing resets the hint to the OTHERS hint and hides the sub-reason row but
                    // keeps selectedIndexByReason, so earlier picks come back when that reason is
                    // chosen again.
                    if (it == -1) {
                        selectedReason = null
                        contentInput?.hint = getString(
                            FeedbackReasons.hintRes(FeedbackReason.OTHERS),
                            "6"
                        )
                        contentInput?.setHintTextColor(Color.parseColor("#b2bfd8"))
                        selectedIndex = -1
                        reasonDetailView?.visibility = View.GONE
                    } else {
                        // getOrNull ignores positions outside reasons2, and clicking the reason
                        // that is already selected does nothing.
                        val reason = reasons2.getOrNull(it)
                        if (reason != null && reason != selectedReason) {
                            selectedReason = reason
                            Logger2.log("onReasonClick position=$it $reason")
                            contentInput?.hint = getString(
                                FeedbackReasons.hintRes(reason),
                                "6"
                            )
                            contentInput?.setHintTextColor(Color.parseColor("#b2bfd8"))
                            // Any open dropdown belongs to the previous reason, so it is collapsed
                            // first.
                            hideDropdown()
                            // Restores the sub-reason picked earlier for this reason, or -1.
                            selectedIndex = selectedIndexByReason[reason] ?: -1
                            val subReasons = FeedbackReasons.subReasons(reason)
                            if (subReasons.isNotEmpty()) {
                                // No earlier pick, so the grey hint and the extra hint view are
                                // shown. Example: a reason chosen for the first time has no map
                                // entry, so selectedIndex goes from -1 to 0.
                                if (selectedIndex == -1 || selectedIndex == defaultIndex) {
                                    selectedIndex = defaultIndex
                                    selectedReasonText?.text =
                                        getString(
                                            FeedbackReasons.subReasonHintRes(reason)
                                        )
                                    selectedReasonText?.setTextColor(
                                        Color.parseColor("#b2bfd8")
                                    )
                                    otherHintView?.visibility = View.VISIBLE
                                } else {
                                    // An earlier pick exists; the map holds its string resource
                                    // id, which is shown in dark text.
                                    selectedIndexByReason[reason]?.let { selectedReasonText?.text = getString(it) }
                                    selectedReasonText?.setTextColor(
                                        Color.parseColor("#0A141B")
                                    )
                                    otherHintView?.visibility = View.GONE
                                }
                                reasonDetailView?.visibility = View.VISIBLE
                            } else {
                                reasonDetailView?.visibility = View.GONE
                            }
                            // Focus moves to the input after every change of reason.
                            contentInput?.requestFocus()
                            // A fresh adapter for this reason's sub-reason ids, whose listener
                            // writes picks back to the activity. It is kept in reasonSubAdapter
                            // for the panel click handler rather than set on subReasonList here.
                            val adapter = FeedbackAdapter(
                                this,
                                subReasons,
                                ReasonPickListener(
                                    subReasons, this, reason
                                ),
                            )
                            adapter.setSelectedIndex(selectedIndexByReason[reason] ?: -1)
                            reasonSubAdapter = adapter
                            subReasonList?.layoutManager = LinearLayoutManager(this)
                        }
                    }
                })
                // Only this adapter receives the row layout computed above.
                feedbackListAdapter?.rows = tagRowDataList
                typesList?.adapter = feedbackListAdapter
            }
        }
    }

    /**
     * Rotate the arrow.
     * @param expanded true means expanded state: rotate 180°
     *                 false means collapsed state: restore 0°
     */
    fun rotateArrow(expanded: Boolean) {
        val icon = arrowIcon ?: return
        val targetRotation = if (expanded) 180f else 0f
        // Stops any running rotation so the new one starts from the current angle.
        icon.animate().cancel()
        icon.animate().rotation(targetRotation).setDuration(180)
            .setInterpolator(DecelerateInterpolator()).start()
    }

    /**
     * Collapses the panel with an animation and turns the arrow back, doing nothing when there is
     * no panel. It runs when a different reason is picked, when a sub-reason is chosen, or when a
     * tap lands outside the dropdown.
     */
    fun hideDropdown() {
        val panel = dropdownPanel ?: return
        rotateArrow(false)
        // Any running show or hide animation is stopped, so the collapse starts from the panel's
        // current state.
        panel.animate().cancel()
        panel.clearAnimation()

        // Collapse state: fade out upward, shrink, and move upward at the same time.
        val offset = (6f * resources.displayMetrics.density + 0.5).toInt().toFloat().coerceAtLeast(1f)
        // ViewActionRunnable is run on the panel once the 160ms animation ends.
        panel.animate().alpha(0f).scaleY(0.85f).translationY(-offset).setDuration(160)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction(ViewActionRunnable(panel, 0)).start()
    }

    /**
     * Listen globally for taps, even when touching areas outside the child view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val list = subReasonList
        val detailView = reasonDetailView
        // Only ACTION_DOWN is checked, and only once both the sub-reason list and the detail row
        // exist.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && list != null && detailView != null) {
            // Collapse the panel when tapping outside it or any area other than the anchor.
            if (dropdownPanel?.visibility == View.VISIBLE) {
                // The hit test uses the bounds of the sub-reason list for the panel, the detail
                // row that opens it, and the anchor.
                val isInPanel = isTouchInside(list, ev)
                val isInBtn = isTouchInside(detailView, ev)
                val isInDropdownAnchor = dropdownAnchor?.let { isTouchInside(it, ev) } ?: false
                if (!isInPanel && !isInBtn && !isInDropdownAnchor) {
                    hideDropdown()
                    // Consume the touch event so the child view does not receive its click.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 651 shows the feedback bottom sheet whatever the result code, a cancelled
        // result included.
        if (requestCode == 651) {
            FeedbackBottomSheetDialog(this, DismissListener(this, 0)).apply {
                bindViews()
                show()
            }
        }
    }

    /**
     * Everything setupLists reads (reasons, reasonLabels, useSimpleList) is filled before
     * super.onCreate, and the show events are logged only after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        feedbackEmail = intent.getStringExtra("es_fe") ?: ""
        providerAuthority = intent.getStringExtra("es_pa") ?: ""
        sourceCode = intent.getIntExtra("eif_s", 2050)
        // A blank recipient or authority stops the activity with a RuntimeException before any UI
        // is built.
        if (feedbackEmail.isBlank()) {
            throw RuntimeException("FEEDBACK_EMAIL must be set!")
        }
        if (providerAuthority.isBlank()) {
            throw RuntimeException("PROVIDER_AUTHORITY must be set!")
        }
        val sourceReasons = FeedbackReasons.reasonsFor(sourceCode)
        useSimpleList = 2054 == sourceCode
        reasonLabels = ArrayList()
        for (reason in sourceReasons) {
            reasons2.add(reason)
            // Label shown for each main reason
            val label = when (reason.ordinal) {
                0 -> getString(R.string.feedback_reason_scan_quality)
                1 -> getString(R.string.feedback_reason_crash)
                2 -> getString(R.string.feedback_reason_slow)
                3 -> getString(R.string.feedback_reason_ads)
                4 -> getString(R.string.feedback_reason_export)
                5 -> getString(R.string.feedback_reason_subscription)
                6 -> getString(R.string.feedback_reason_file_lost)
                7 -> getString(R.string.feedback_reason_feature)
                9 -> getString(R.string.feedback_reason_ocr)
                10 -> getString(R.string.feedback_reason_edit)
                11 -> getString(R.string.feedback_reason_sign)
                12 -> getString(R.string.feedback_reason_translation)
                13 -> getString(R.string.feedback_reason_display)
                14 -> getString(R.string.feedback_reason_others)
                else -> getString(R.string.feedback_reason_others)
            }
            reasonLabels.add(label)
        }
        // Appends to the inherited reasons list, one ReasonItem per label, keeping the order of
        // reasons2.
        for (label in reasonLabels) {
            reasons.add(ReasonItem(label))
        }
        super.onCreate(savedInstanceState)
        // Logs one feedback_show_ event per offered reason.
        for (reason in sourceReasons) {
            AnalyticsTracker.logAction("feedback", "feedback_show_" + FeedbackReasons.eventName(reason))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result, whatever its code, marks the next ad to be skipped.
        AdController.holder.get(this).setSkipNextAd(true)
        when (requestCode) {
            3243 -> {
                // Determine whether the camera permission was granted
                val configured = PermissionUtil.handlePermissionResult(this, permissions, grantResults)
                if (configured) {
                    // The user granted the permission, so open the camera
                    openCamera(this)
                } else {
                    // While a rationale may still be shown, the refusal dialog appears and carries
                    // request code 3243 again; otherwise the user is sent to the settings dialog.
                    if (PermissionUtil.shouldShowRationale(this, PermissionUtil.cameraPermissions)) {
                        PermissionRefuseCameraDialog(
                            this, 3243, null
                        ).apply {
                            bindViews()
                            show()
                        }
                    } else {
                        // Guide the user to the settings page
                        SettingCameraDialog.Launcher.show(this)
                            .show()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        val view = window.decorView
        // Removes the listener set in initData before the base teardown; the call also runs below
        // API 35, where none was set.
        ViewCompat.setOnApplyWindowInsetsListener(view, null)
        super.onDestroy()
    }

    // ─────────────────────────────────────────────────────────
    // Save/restore the selected reasons across activity recreation.
    // ─────────────────────────────────────────────────────────

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Main reason.
        outState.putString("es_ft", selectedReason?.name)
        // Sub-reason currently selected in the detail view.
        outState.putInt("es_rhi", selectedIndex)
        // Currently selected row in the main list.
        outState.putInt("es_sp", feedbackListAdapter?.selectedPosition ?: -1)
        // selectedIndexByReason HashMap -> parallel list.
        val keys = ArrayList<String>()
        // Enum names are the keys, and the two lists keep equal length and matching order so index
        // i pairs them again on restore.
        val values = ArrayList<Int>()
        selectedIndexByReason.forEach { (k, v) ->
            keys.add(k.name)
            values.add(v)
        }
        outState.putStringArrayList("es_hmk", keys)
        outState.putIntegerArrayList("es_hmv", values)
    }


    /**
     * Runs after onStart and rebuilds the per-reason map, the main and sub selections and the
     * detail row from the keys written in onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // If reading either list throws, nothing at all is restored.
        val keys = try {
            savedInstanceState.getStringArrayList("es_hmk") to savedInstanceState.getIntegerArrayList("es_hmv")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            // Restore the user's sub-selection for each main reason.
            val savedKeys = keys.first
            val savedVals = keys.second
            // The map is replaced only when both lists are present. Names that no longer match a
            // FeedbackReason are skipped, and a values list shorter than the keys ends in the
            // outer catch.
            if (savedKeys != null && savedVals != null) {
                selectedIndexByReason.clear()
                for (i in savedKeys.indices) {
                    runCatching { FeedbackReason.valueOf(savedKeys[i]) }
                        .getOrNull()
                        ?.let { selectedIndexByReason[it] = savedVals[i] }
                }
            }

            // Main reason and selected sub-reason.
            selectedIndex = savedInstanceState.getInt("es_rhi", -1)
            // An unknown or missing name leaves selectedReason null, so the detail row is left
            // untouched.
            val savedFeedbackType = savedInstanceState.getString("es_ft")
            selectedReason = savedFeedbackType?.let {
                runCatching { FeedbackReason.valueOf(it) }.getOrNull()
            }

            // Restore the main-list selection for the new adapter.
            if (!useSimpleList) {
                // Simple list mode has no FeedbackListAdapter, so the saved row is applied only in
                // the other mode; -1 means no row was selected.
                val sp = savedInstanceState.getInt("es_sp", -1)
                if (sp >= 0) {
                    feedbackListAdapter?.selectedPosition = sp
                    feedbackListAdapter?.notifyDataSetChanged()
                }
            }

            // If a main reason was selected, restore its detail view.
            val reason = selectedReason
            // Repeats the detail setup of the list click handler: the hint or the chosen text, the
            // extra hint view, and a new sub-reason adapter.
            if (reason != null) {
                val subReasons = FeedbackReasons.subReasons(reason)
                if (subReasons.isNotEmpty()) {
                    reasonDetailView?.visibility = View.VISIBLE
                    if (selectedIndex == -1 || selectedIndex == defaultIndex) {
                        selectedIndex = defaultIndex
                        selectedReasonText?.text = getString(
                            FeedbackReasons.subReasonHintRes(reason)
                        )
                        selectedReasonText?.setTextColor(Color.parseColor("#b2bfd8"))
                        otherHintView?.visibility = View.VISIBLE
                    } else {
                        // selectedIndex holds a string resource id here, so it goes straight to
                        // getString.
                        selectedReasonText?.text = getString(selectedIndex)
                        selectedReasonText?.setTextColor(Color.parseColor("#0A141B"))
                        otherHintView?.visibility = View.GONE
                    }
                    val adapter = FeedbackAdapter(
                        this,
                        subReasons,
                        ReasonPickListener(
                            subReasons, this, reason
                        ),
                    )
                    adapter.setSelectedIndex(selectedIndexByReason[reason] ?: -1)
                    reasonSubAdapter = adapter
                    subReasonList?.layoutManager = LinearLayoutManager(this)
                } else {
                    reasonDetailView?.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bound to one main reason and its list of sub-reason string resource ids; a pick updates the
     * activity's selection and collapses the dropdown.
     */
    class ReasonPickListener(
        private val list: ArrayList<Int>,
        private val activity: FeedbackActivity,
        private val reason: FeedbackReason
    ) : FeedbackAdapter.OnItemSelectedListener {
        override fun onItemSelected(position: Int) {
            // A position outside the list changes no selection, but the text color, the extra hint
            // and the dropdown are still updated.
            list.elementAtOrNull(position)?.let {
                activity.selectedIndex = it
                activity.selectedIndexByReason[reason] = it
                activity.selectedReasonText?.text = activity.getString(it)
            }
            activity.selectedReasonText?.setTextColor(Color.parseColor("#0A141B"))
            activity.otherHintView?.visibility = View.GONE
            activity.hideDropdown()
        }
    }


    // ─────────────────────────────────────────────────────────
    // Flowing tag layout data model
    // ─────────────────────────────────────────────────────────

    /**
     * Carries the data needed to render a single tag.
     * @param text      Tag text
     * @param row       Row index
     * @param needMaxWidth Whether this row holds a single longer tag that should use the maximum width
     * @param measuredWidth The actual width (in px) this tag should use in the final grid. If the solo-long strategy was applied, this is MAX_WIDTH.
     */
    data class TagRowData(
        val text: String, val row: Int, var needMaxWidth: Boolean, var measuredWidth: Float
    )
}
