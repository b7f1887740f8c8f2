/*
 * Shared base for the subscription paywall pages opened from features of the app. The "st" extra
 * names the feature and picks the analytics sub-module, the title and the animation order of the
 * purchase dialog; "efstf" refines filter pages and "ef_ds" is joined into the show, click and
 * close events. Launcher builds the launch intent, picking one of four plan pages from the
 * "yearlyfreetrial" offer and the source, and writes the extras the class reads. Subclasses supply
 * getPlanCode and hasFreeTrial, which set the event suffix and default offer tag.
 */
package paywall

import android.app.Activity
import android.content.Intent
import android.view.View
import actions.ActionWrapper
import app.analytics.AnalyticsTracker
import app.analytics2.IapRatioTracker.Module
import app.analytics2.IapRatioTracker.SubModule
import ui.dialog3.ScanAnimationDialog
import eventlog.EventLog
import app.iap.IapRepo
import office.layout.LayoutHelper
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXOldSubscribeActivity

abstract class SubscribeBaseActivity : BasePaywallActivity() {

    final override fun getPrimaryProvider(): Module = Module.Inapp

    final override fun getSecondaryProvider(): SubModule {
        // A missing "st" counts as 1, and so does any unlisted value, both giving Ocr.
        return when (intent.getIntExtra("st", 1)) {
            1 -> SubModule.Ocr
            2 -> SubModule.HighQuality
            3 -> {
                var filterTag = ""
                if (intent.hasExtra("efstf")) {
                    val extra = intent.getStringExtra("efstf")
                    if (extra != null) {
                        filterTag = extra
                    }
                }
                // A missing or unknown "efstf" tag falls back to FilterNoWatermark.
                when (filterTag) {
                    "filter_no_watermark" -> SubModule.FilterNoWatermark
                    "filter_no_hand" -> SubModule.FilterNoHandwriting
                    "filter_ai" -> SubModule.FilterAi
                    else -> SubModule.FilterNoWatermark
                }
            }
            4 -> SubModule.Signature2
            5 -> SubModule.RemoveAds
            6 -> SubModule.ShareLimit
            7 -> SubModule.NoWatermark
            8 -> {
                // Without "sub_is_passport" scene 8 counts as Id.
                if (intent.getBooleanExtra("sub_is_passport", false)) {
                    SubModule.Passport
                } else {
                    SubModule.Id
                }
            }
            9 -> SubModule.Addwm
            10 -> SubModule.DrateTro
            11 -> SubModule.Erase
            12 -> SubModule.Word2Pdf
            13 -> SubModule.RemoveAdsPop
            14 -> SubModule.EditPdf
            15 -> SubModule.EditWord
            101, 102, 103 -> SubModule.Compress
            else -> SubModule.Ocr
        }
    }

    override fun initData() {
        // The event name is "sub1_show_" joined with the "ef_ds" product id and the plan suffix;
        // click and close follow the same pattern.
        EventLog.logConcat3("sub1_show_", intent.getStringExtra("ef_ds"), getSubscriptionSuffix(), "log", "sub1")
        try {
            // Pushes the header below the status bar while keeping its other padding; a page
            // without fl_header is left alone.
            if (shouldApplyTopPadding()) {
                val header = findViewById<View>(R.id.fl_header)
                if (header != null) {
                    val statusBarHeight = LayoutHelper.getStatusBarHeight(this)
                    header.setPadding(header.paddingLeft, statusBarHeight, header.paddingRight, header.paddingBottom)
                }
            }
        } catch (e: Exception) {
            // Layout errors are only reported, and the page still opens.
            ErrorLogger.reportError("gsacgg", e)
        }
    }

    final override fun getEntryPoint() = "sub1"

    final override fun onPurchaseSuccess(purchaseToken: String) {}

    final override fun onPurchaseStarted() {
        EventLog.logConcat3("sub1_click_", intent.getStringExtra("ef_ds"), getSubscriptionSuffix(), "log", "sub1")
    }

    final override fun finishWithResult() {
        super.finishWithResult()
        // Logged after the base's finishWithResult has run.
        AnalyticsTracker.logFirstLevelEvent("sub1_50")
        intent.getIntExtra("st", 1)
    }

    final override fun onBackPressed() {
        // Back shows the offer dialog by default; only with "ibir" false does it cancel and close.
        // The close event is logged either way, even when the dialog keeps the page open.
        if (intent.getBooleanExtra("ibir", true)) {
            showOfferDialog()
        } else {
            setResult(RESULT_CANCELED)
            super.onBackPressed()
        }
        EventLog.logConcat3("sub1_close_", intent.getStringExtra("ef_ds"), getSubscriptionSuffix(), "log", "sub1")
    }

    // The plan pages' names for the base's steps: the suffix of their events, and whether they
    // offer the free trial (a page without it offers the basic yearly plan).
    open fun getPlanCode(): String = super.getSubscriptionSuffix()

    /**
     * Subclasses change the suffix through getPlanCode, which must not call getSubscriptionSuffix
     * or the two would recurse.
     */
    override fun getSubscriptionSuffix(): String = getPlanCode()

    open fun hasFreeTrial(): Boolean = true

    /** The close button of the plan pages: leaves the page as back does. */
    open fun closePage() = onBackPressed()

    fun isTabletNotToutiao(): Boolean = isTablet()

    /**
     * adjustViewSize and applyImageLayout run the same resize with identical arguments.
     */
    fun adjustViewSize(view: View?, widthRatio: Float, maxLimit: Float, originalRatio: Float) =
        resizeViewToWidthRatio(view, widthRatio, maxLimit, originalRatio)

    fun applyImageLayout(view: View?, widthRatio: Float, maxLimit: Float, originalRatio: Float) =
        resizeViewToWidthRatio(view, widthRatio, maxLimit, originalRatio)

    /** Wide screens take the smaller sizes (see [isTablet]). */
    fun isCompactScreen(): Boolean = isTablet()

    /** Colours the status bar, with light icons. */
    fun setSystemBarColor(color: Int) = setStatusBarColor2(color, false)

    fun setStatusBarColorCompat(color: Int) = setSystemBarColor(color)

    /**
     * Pages without a trial buy "yearlybasic" by default; pages with one use the base's tag.
     */
    override fun getDefaultOfferTag(): String = if (hasFreeTrial()) super.getDefaultOfferTag() else "yearlybasic"

    /**
     * Open, so a page can override it; by default only Page1PlanXNewSubscribeActivity skips the
     * header padding.
     */
    open fun shouldApplyTopPadding(): Boolean {
        return this !is Page1PlanXNewSubscribeActivity
    }

    fun getTitleText(): String {
        // Scenes 5 and 13 share the remove-ads title; 14, 15 and unknown scenes get scene 1's
        // title, as a missing extra does.
        return when (intent.getIntExtra("st", 1)) {
            1 -> getString(R.string.ads_get_text_title)
            2 -> getString(R.string.iap_pdf_hd_name)
            3 -> getString(R.string.iap_filter_name)
            4 -> getString(R.string.sign_btn_label)
            5, 13 -> getString(R.string.guide_remove_ad_title)
            6 -> getString(R.string.iap_share_limit)
            7 -> getString(R.string.guide_watermark_onetime_title)
            8 -> getString(R.string.ads_shareid_name)
            9 -> getString(R.string.ads_watermark_title1)
            10 -> getString(R.string.guide_dratetro_title)
            11 -> getString(R.string.guide_star_object)
            12 -> getString(R.string.guide_word_pdf)
            101, 102, 103 -> getString(R.string.iap_compress_pdf)
            else -> getString(R.string.ads_get_text_title)
        }
    }

    fun startSubscription(tag: String = getDefaultOfferTag(), type: Int = 1) {
        // Plan type defaults to 1, and the purchase flow is always started with false as its third
        // argument.
        startPurchaseFlow(tag, type, false)
    }

    /** The plan buttons' name for [startSubscription]. */
    fun startPurchase(tag: String = getDefaultOfferTag(), type: Int = 1) = startSubscription(tag, type)

    /**
     * If shouldShowPurchase(true) returns true the callback runs at once and no dialog appears;
     * otherwise it runs through ActionWrapper from the ScanAnimationDialog.
     */
    fun requireSubscriptionThen(callback: () -> Unit) {
        val repo = IapRepo.getInstance(this)
        if (repo.shouldShowPurchase(true)) {
            callback.invoke()
            return
        }
        progressDialog = null
        val dialog = ScanAnimationDialog()
        dialog.callback = ActionWrapper(callback, 2)
        val scene = intent.getIntExtra("st", 1)
        val files = dialog.animationFiles
        // Remove then insert at 0 leaves one copy in front, and inserts it even when the list
        // lacked it; scenes not listed keep the dialog's order.
        when (scene) {
            1 -> {
                files.remove("ocr.json")
                files.add(0, "ocr.json")
            }
            2 -> {
                files.remove("hd.json")
                files.add(0, "hd.json")
            }
            3 -> {
                files.remove("filter_pro.zip")
                files.add(0, "filter_pro.zip")
            }
            4 -> {
                files.remove("elc_sign.json")
                files.add(0, "elc_sign.json")
            }
            5 -> {
                files.remove("rm_ad.json")
                files.add(0, "rm_ad.json")
            }
            6 -> {
                files.remove("on_limit_share.json")
                files.add(0, "on_limit_share.json")
            }
            7 -> {
                files.remove("rm_watermark.json")
                files.add(0, "rm_watermark.json")
            }
            8 -> {
                files.remove("id_card_scan.json")
                files.add(0, "id_card_scan.json")
            }
            9 -> {
                files.remove("no_limit_scan.json")
                files.add(0, "no_limit_scan.json")
            }
            // Scene 101 skips the intro and places the no-limit animation before the last entry,
            // so [a, no_limit, b, c] becomes [a, b, no_limit, c].
            101 -> {
                dialog.useIntroAnimation = false
                files.remove("no_limit_scan.json")
                files.add(files.size - 1, "no_limit_scan.json")
            }
        }
        // Stored once the order is set, just before the dialog is shown.
        progressDialog = dialog
        dialog.showDialog(supportFragmentManager)
    }

    companion object Launcher {
        fun createIntent(
            activity: Activity,
            source: Int,
            productId: String,
            isAuto: Boolean = false,
            backShowsOffer: Boolean = true
        ): Intent {
            // Sources 3, 14 and 15 get the filter pages.
            val isFilterPage = source == 3 || source == 14 || source == 15
            // Without the "yearlyfreetrial" offer the older pages open; with it, the discount
            // filter page or the new X page, so source 14 with the offer opens
            // Page1PlanFilterDiscountSubscribeActivity.
            val intent = if (!IapRepo.getInstance(activity).hasPremiumOffer("yearlyfreetrial")) {
                if (isFilterPage) {
                    Intent(activity, Page1PlanFilterOlderSubscribeActivity::class.java)
                } else {
                    Intent(activity, Page1PlanXOldSubscribeActivity::class.java)
                }
            } else if (isFilterPage) {
                Intent(activity, Page1PlanFilterDiscountSubscribeActivity::class.java)
            } else {
                Intent(activity, Page1PlanXNewSubscribeActivity::class.java)
            }
            // "st" sets the scene, "ef_ds" the event names and "ibir" the back handling; "ia" is
            // not read in this class.
            intent.putExtra("st", source)
            intent.putExtra("ia", isAuto)
            intent.putExtra("ef_ds", productId)
            intent.putExtra("ibir", backShowsOffer)
            return intent
        }

        fun start(
            activity: Activity,
            source: Int,
            productId: String,
            requestCode: Int = 5835,
            isAuto: Boolean = false,
            backShowsOffer: Boolean = true
        ) {
            // The result returns to activity under requestCode, 5835 unless another is given.
            activity.startActivityForResult(createIntent(activity, source, productId, isAuto, backShowsOffer), requestCode)
        }

        /** [createIntent] with its optional arguments at their defaults; [defaultsMask] records which the call left out. */
        fun createIntentWithDefaults(activity: Activity, source: Int, productId: String, defaultsMask: Int = 0): Intent =
            createIntent(activity, source, productId)

        /**
         * Leaves [activity]'s page with its result; [tag] and [type] name no plan here, and
         * [defaultsMask] records which arguments the call left out.
         */
        @JvmStatic
        fun exitPage(activity: SubscribeBaseActivity, tag: String?, type: Int, defaultsMask: Int) = activity.finishWithResult()

        /** Starts the purchase of the plan a page's button picked: [tag]'s offer of plan [type]. */
        @JvmStatic
        fun sendWithDefaults(activity: SubscribeBaseActivity, tag: String, type: Int) = activity.startSubscription(tag, type)

        /** With no plan picked, the page's default offer of the yearly plan. */
        @JvmStatic
        fun sendWithDefaults(activity: SubscribeBaseActivity) = activity.startSubscription()

        /** [start] with its optional arguments at their defaults; [defaultsMask] records which the call left out. */
        fun startWithDefaults(activity: Activity, source: Int, productId: String, defaultsMask: Int = 0) =
            start(activity, source, productId)
    }
}
