package zalrorio.scan.pdf.scanner.free.feedback

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import app.ui.click.FeedbackBottomSheetDialog
import app.base2.BaseAppActivity
import config.ConfigProvider
import config.ConfigValues
import device.DeviceUtils
import app.iap.IapRepo
import app.scan.ScanHelpers
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.ad.ShowingAdAppOpenActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import scan.BaseScanActivity
import text.StringUtils2
import app.collections.CollectionUtils

/**
 * Singleton holder for remote config keys.
 * Obtain it via getInstance(); values are loaded by loadConfig().
 */
class RemoteConfig {

    /**
     * All values are kept as the strings returned by ConfigValues. Most flags treat only "0" as
     * off.
     */
    var openRateEnabled: String = "1"

    private var initialized = false

    fun loadConfig(context: Context) {
        val defaultStr = "1"
        this.openRateEnabled = ConfigValues.getValue("is_open_rate", defaultStr)
        ConfigValues.getValue("result_ask_pop_dialog", "0")
        this.satisfactionAskEnabled = ConfigValues.getValue("user_satisfaction_ask", "1")
        this.showRateSetting = ConfigValues.getValue("is_show_rate_setting", "0")
        ConfigValues.getValue("int_splash_load_ad_times", "20")
        this.showSplashAd = ConfigValues.getValue("is_show_splash_ad", "1")
        this.showFieldAd = ConfigValues.getValue("is_show_filed_ad_146", "1")
        this.showResultAd = ConfigValues.getValue("is_show_result_ad_new", "1")
        this.showFullSaAd = ConfigValues.getValue("is_show_full_sa_ad", "1")
        ConfigValues.getValue("lsi_rt", "30")
        this.tvValue = ConfigValues.getValue("int_result_ask_rei", "0")
        ConfigValues.getValue("int_show_ad_loading_time", "0")
        ConfigValues.getValue("is_skip_init_splash", defaultStr)
        ConfigValues.getValue("is_show_b_ad_m", "0")
        this.showBannerAdBm = ConfigValues.getValue("is_show_b_ad_bm", "1")
        this.showBannerAdR = ConfigValues.getValue("is_show_b_ad_r", "1")
        this.showBannerAdF = ConfigValues.getValue("is_show_b_ad_f", "1")
        this.showBannerAdI = ConfigValues.getValue("is_show_b_ad_i", "1")
        this.showBannerAdP = ConfigValues.getValue("is_show_b_ad_p", "1")
        this.showOpenAd = ConfigValues.getValue("is_show_open_ad", "1")
        this.showGuideAd = ConfigValues.getValue("is_show_guide_ad", "1")
        this.showCutBannerAd = ConfigValues.getValue("is_show_b_ad_cut", "1")
        this.showFtBannerAd = ConfigValues.getValue("is_show_b_ad_ft", "1")
        this.showPraBannerAd = ConfigValues.getValue("is_show_b_ad_pra_146", "1")
        ConfigValues.getValue("float_la_p5", "1500")
        ConfigValues.getValue("float_la_p5_m", "3000")
        this.splashLimit = ConfigValues.getValue("int_sl_p", "5")
        this.supportSubscription = ConfigValues.getValue("is_support_sub", "")
        this.supportSubscriptionG = ConfigValues.getValue("is_support_sub_g", "")
        this.storeBannerShow = ConfigValues.getValue("is_st_bs", "0")
        this.splashLoadAllowed = ConfigValues.getValue("is_sl_ca", defaultStr)
        ConfigValues.getValue("int_show_ad_ao_lt", "800")
        ConfigValues.getValue("int_load_fflc", "3")
        this.smartRateAllowed = ConfigValues.getValue("is_sm_ra", "0")
        this.splashLoadType = ConfigValues.getValue("int_sltp", defaultStr)
        this.uaValue = ConfigValues.getValue("str_stav_134", "")
        ConfigValues.getValue("str_p3ss_139", "N")
        ConfigValues.getValue("str_p4ss_139", "N")
        this.newUserSwitch = ConfigValues.getValue("is_nu_ss", "0")
        ConfigValues.getValue("is_sst", "0")
        ConfigValues.getValue("int_lct", "72")
        this.floatNvValue = ConfigValues.getValue("int_fl_nv", "")
        this.floatOvValue = ConfigValues.getValue("int_fl_ov", "")
        this.gsaValue = ConfigValues.getValue("str_isgsa", "")
        this.showEft = ConfigValues.getValue("int_show_eft", "3")
        this.openMuValue = ConfigValues.getValue("is_opmu", "")
        this.openSuValue = ConfigValues.getValue("is_opsu", "")
        this.antiStlValue = ConfigValues.getValue("is_anstl", "")
        ConfigValues.getValue("is_sabt_128", "N")
        ConfigValues.getValue("is_snuabt_128", "N")
        this.subRegionFlag = ConfigValues.getValue("is_clsp_130", "")
        ConfigValues.getValue("is_acsv", "")
        ConfigValues.getValue("is_skcic", "")
        ConfigValues.getValue("str_p1sinu_137", "N")
        ConfigValues.getValue("str_p2sienh_137", "N")
        this.fatlValue = ConfigValues.getValue("int_fatl_146", "")
        this.favValue = ConfigValues.getValue("int_fav_136", "")
        this.usMsdFlag = ConfigValues.getValue("is_usmsd_136", defaultStr)
        this.ausdFlag = ConfigValues.getValue("is_ausd_136", defaultStr)
        this.noCropCount = ConfigValues.getValue("int_noc_139", "")
        this.csbFlag = ConfigValues.getValue("is_csb_141", "")
        this.c8goValue = ConfigValues.getValue("is_c8go_146", "")
        this.ocwsFlag = ConfigValues.getValue("is_ocws_146", "")
        this.olrValue = ConfigValues.getValue("is_olr_147", "")
        this.slLimit = ConfigValues.getValue("is_sl_147", "50")
        this.ciFectValue = ConfigValues.getValue("ci_fect_147", defaultStr)
        this.opgrValue = ConfigValues.getValue("is_opgr_147", "0")
        this.parValue = ConfigValues.getValue("is_par_148", "0")
        this.prsaValue = ConfigValues.getValue("is_prsa_148", "0")
        ConfigValues.getValue("www", "0")
        ConfigValues.getValue("www", "0")
        ConfigValues.getValue("www", "0")
        ConfigValues.getValue("www", "0")
        ConfigValues.getValue("www", "0")
        ConfigValues.getValue("www", "0")
        ConfigValues.getValue("www", "0")
        ConfigValues.getValue("www", "0")
        // loadTime starts from the current field, so a blank or unparsable remote value keeps the
        // previous value (7000 on first load). For example, "9000" gives 9000, while "abc" logs
        // and leaves 7000.
        var loadTime: Number = openAdLoadTimeMax
        // This key is read through ConfigProvider rather than ConfigValues, with an empty default,
        // so "no value" is recognised by the blank check below.
        var remoteValue: String =
            ConfigProvider.getInstance()
                .getValue("v54_open_ad_load_time_max", "")
        if (!StringUtils2.isBlank(remoteValue)) {
            try {
                loadTime = java.lang.Long.parseLong(remoteValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        openAdLoadTimeMax = loadTime.toLong()
        // The same fallback pattern is reused for the interval, whose starting value is 120000.
        loadTime = openAdLoadTimeInterval
        remoteValue =
            ConfigProvider.getInstance()
                .getValue("v54_open_ad_load_time_interval", "")
        if (!StringUtils2.isBlank(remoteValue)) {
            try {
                loadTime = java.lang.Long.parseLong(remoteValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        openAdLoadTimeInterval = loadTime.toLong()
        showFsadValue = ConfigValues.getValue("int_show_fsad_130", defaultStr)
        adInitTimeoutValue = ConfigValues.getValue("int_aifot_138", "24000")
    }

    val adInitTimeout: Long
        @JvmName("adInitTimeoutMillis") get() {
            // An empty or unparsable value falls back to 24000, the same number as the field
            // default. Negative or zero values are returned unchanged.
            if (adInitTimeoutValue.length != 0) {
                try {
                    return java.lang.Long.parseLong(adInitTimeoutValue)
                } catch (e: Exception) {
                    ErrorLogger.log("gictcf", e)
                }
            }
            return 24000
        }

    /** The app's context, from the last [initialize]; the feedback state is read through it. */
    private var appContext: Context? = null

    /** Loads the values once; later calls keep what was loaded. */
    fun initialize(context: Context) {
        appContext = context.applicationContext ?: context
        if (!initialized) {
            initialized = true
            loadConfig(context)
        }
    }

    /** The feedback round from "int_show_fsad_130": 1 when empty or not a number. */
    fun getShowStatus(context: Context): Int {
        DebugChecks.instance.check(context)
        return showFsadValue.toIntOrNull() ?: 1
    }

    fun isSplashAdEnabled(context: Context): Boolean {
        DebugChecks.instance.check(context)
        return !showSplashAd.equals("0")
    }

    fun isGuideAdEnabled(context: Context): Boolean {
        DebugChecks.instance.check(context)
        return !showGuideAd.equals("0")
    }

    /** The guide variant comes from "str_isgsa"; only "B1" picks the B1 guide, else the old one. */
    fun isGuideB1(context: Context): Boolean {
        DebugChecks.instance.check(context)
        return gsaValue.equals("B1")
    }

    fun isGuideVariantB1(context: Context): Boolean = isGuideB1(context)

    fun getNoCropCount(context: Context): Int {
        DebugChecks.instance.check(context)
        // Falls back to 3 when the value is empty (its initial state) or not a valid Int.
        var cnt = 3
        if (noCropCount.length != 0) {
            try {
                cnt = noCropCount.toInt()
            } catch (e: Exception) {
                ErrorLogger.log("gnetocr", e)
            }
        }
        return cnt
    }

    fun getSplashLimit(context: Context): Int {
        DebugChecks.instance.check(context)
        // Falls back to 5 when the value is empty or not a valid Int.
        var cnt = 5
        if (splashLimit.length != 0) {
            try {
                cnt = splashLimit.toInt()
            } catch (e: Exception) {
                ErrorLogger.log("gislp", e)
            }
        }
        return cnt
    }

    fun isSubscribeRegion(context: ContextWrapper): Boolean {
        // A US device that DeviceUtils does not allow is excluded before the flag is read, so even
        // a flag of "1" cannot override this.
        if (ScanHelpers.getCountryCode(context).equals("US")
            && !DeviceUtils.isAllowed(context)
        ) {
            return false
        }
        // An empty flag falls back to the built-in list. The country code is compared as-is, so
        // only upper-case "US" or "SG" match.
        if (subRegionFlag.length == 0) {
            val strArr = arrayOf("US", "SG")
            return CollectionUtils.listOf(*strArr)
                .contains(ScanHelpers.getCountryCode(context))
        }
        // Only exactly "1" enables the region; "0" and any other text disable it.
        return subRegionFlag.equals("1")
    }

    fun isOcwsEnabled(activity: BaseScanActivity): Boolean {
        DebugChecks.instance.check(activity)
        return ocwsFlag.equals("1")
    }

    fun shouldShowRate(context: ContextWrapper): Boolean {
        if (isPremium(context)) {
            return false
        }
        // Suppressed during the first 720 minutes after the timestamp stored in resources
        try {
            val i = context.resources.getInteger(2131427340)
            // The resource integer is compared against minutes since the epoch. If it is 100
            // minutes before now, 100 < 720 and the rate prompt stays hidden.
            if (System.currentTimeMillis() / 60000 - i.toLong() < 720) {
                return false
            }
        } catch (e: Exception) {
            ErrorLogger.log("", e)
        }
        // Checked after premium and the time window, so users in a subscription region never get
        // the prompt.
        if (isSubscribeRegion(context)) {
            return false
        }
        // Any value other than "0", including an empty string, allows the prompt.
        return !splashLoadAllowed.equals("0")
    }

    fun hasSupportSubscription(): Boolean {
        // Any non-empty value counts, including "0".
        return supportSubscription.length > 0
    }

    fun isSupportSubscriptionRegion(context: Context): Boolean {
        DebugChecks.instance.check(context)
        // Requires billing to be both initialised and connected (see isAdEnabled) before any
        // region logic runs.
        if (!isAdEnabled(context)) {
            return false
        }
        if (ScanHelpers.getCountryCode(context).equals("US") && DeviceUtils.isBlocked()) {
            return false
        }
        // An empty remote value falls back to this fixed list of 25 country codes. Otherwise only
        // exactly "1" enables it.
        if (supportSubscription.length == 0) {
            val strArr = arrayOf(
                "FR",
                "US",
                "IT",
                "ZA",
                "GB",
                "CA",
                "DE",
                "ID",
                "IL",
                "BR",
                "AR",
                "MX",
                "SG",
                "SA",
                "MY",
                "PH",
                "ES",
                "CO",
                "HK",
                "TW",
                "KW",
                "CH",
                "JP",
                "BD",
                "MO"
            )
            return CollectionUtils.listOf(*strArr)
                .contains(ScanHelpers.getCountryCode(context))
        }
        return supportSubscription.equals("1")
    }

    fun isSupportSubscriptionGRegion(context: Context): Boolean {
        DebugChecks.instance.check(context)
        if (!isAdEnabled(context)) {
            return false
        }
        if (ScanHelpers.getCountryCode(context).equals("US") && DeviceUtils.isBlocked()) {
            return false
        }
        // A non-empty remote value overrides the list completely. Only exactly "1" enables it.
        if (supportSubscriptionG.length != 0) {
            return supportSubscriptionG.equals("1")
        }
        // This list extends the one in isSupportSubscriptionRegion with KR and TR (27 codes).
        val strArr = arrayOf(
            "IT",
            "US",
            "FR",
            "ZA",
            "GB",
            "CA",
            "DE",
            "ID",
            "SG",
            "IL",
            "BR",
            "AR",
            "MX",
            "SA",
            "MY",
            "PH",
            "ES",
            "CO",
            "HK",
            "KR",
            "TW",
            "KW",
            "CH",
            "JP",
            "BD",
            "MO",
            "TR"
        )
        return CollectionUtils.listOf(*strArr).contains(ScanHelpers.getCountryCode(context))
    }

    fun canShowSubscription(context: Context): Boolean {
        // Either condition is enough. The IapRepo result is checked first, so the region lookup
        // runs only when it is false.
        return IapRepo.getInstance(context).shouldShowPurchase(true)
                || isSupportSubscriptionRegion(context)
    }

    fun isOlrEnabled(context: Context): Boolean {
        // Only "0" disables this. The field starts empty, so an unset value counts as enabled.
        return !olrValue.equals("0")
    }

    fun getSlLimit(context: Context): Long {
        DebugChecks.instance.check(context)
        // Falls back to 50 for an empty or unparsable value. The field starts empty, and
        // loadConfig supplies "50" as its default.
        var cnt: Long = 50
        if (slLimit.length != 0) {
            try {
                cnt = java.lang.Long.parseLong(slLimit)
            } catch (e: Exception) {
                ErrorLogger.log("gsllc", e)
                return cnt
            }
        }
        return cnt
    }

    fun getStavCount(context: Context): Int {
        DebugChecks.instance.check(context)
        // Falls back to 15 when empty or unparsable, without logging.
        if (uaValue.length == 0) {
            return 15
        }
        try {
            return uaValue.toInt()
        } catch (e: Exception) {
            return 15
        }
    }

    fun shouldShowSplashAd(context: Context): Boolean {
        // The isPremium check runs before anything else, so when it holds this always returns
        // false.
        if (isPremium(context)) {
            return false
        }
        DebugChecks.instance.check(context)
        return !showSplashAd.equals("0")
    }

    /** The language screen's native ad: never for premium users, and off with the guide ads ("0"). */
    fun shouldShowNativeAd(context: Context): Boolean {
        if (isPremium(context)) {
            return false
        }
        DebugChecks.instance.check(context)
        return !showGuideAd.equals("0")
    }

    fun shouldShowFieldAd(activity: BaseAppActivity): Boolean {
        if (isPremium(activity)) {
            return false
        }
        return !showFieldAd.equals("0")
    }

    fun shouldShowCutBanner(context: CutActivity): Boolean {
        if (isPremium(context)) {
            return false
        }
        // Same 720-minute window as shouldShowRate: inside it the banner is hidden, and a lookup
        // failure is logged and ignored.
        try {
            val i = context.resources.getInteger(2131427340)
            if (System.currentTimeMillis() / 60000 - i.toLong() < 720) {
                return false
            }
        } catch (e: Exception) {
            ErrorLogger.log("", e)
        }
        DebugChecks.instance.check(context)
        // Any value other than "0", including empty, turns on the subscription-region suppression
        // below.
        if (!csbFlag.equals("0")) {
            if (isSupportSubscriptionRegion(context)) {
                return false
            }
        }
        return !showCutBannerAd.equals("0")
    }

    /** Whether the subscription screens' full ad is switched off ("is_show_full_sa_ad" is "0"). */
    fun isAdsDisabled(context: Context): Boolean = showFullSaAd == "0"

    fun shouldShowFullSaAd(context: BaseAppActivity): Boolean {
        if (isPremium(context)) {
            return false
        }
        return !showFullSaAd.equals("0")
    }

    fun shouldShowPraBanner(context: BaseAppActivity): Boolean {
        if (isPremium(context)) {
            return false
        }
        // Same 720-minute window as shouldShowRate.
        try {
            val i = context.resources.getInteger(2131427340)
            if (System.currentTimeMillis() / 60000 - i.toLong() < 720) {
                return false
            }
        } catch (e: Exception) {
            ErrorLogger.log("", e)
        }
        return !showPraBannerAd.equals("0")
    }

    /** The bottom banners are off for premium users. */
    fun isBannerDisabled(context: Context): Boolean = isPremium(context)

    /** The bottom banners' switch; only "0" turns them off. */
    val bannerSwitch: String get() = ConfigValues.getValue("is_show_b_ad", "1")

    /** "1" lets the second launch show the subscribe page. */
    val secondLaunchSubSwitch: String get() = ConfigValues.getValue("is_sl_sub", "0")

    /** The subscription settings handed to the purchase checks: the supported-region value. */
    fun getSubscriptionConfig(context: Context): String {
        initialize(context)
        return supportSubscription
    }

    /** Seconds the long-stay offer counts down; "0" (the default) means no count-down. */
    fun getLongStayCountDownSeconds(context: Context): Int =
        ConfigValues.getValue("long_stay_count_down", "0").toIntOrNull() ?: 0

    /** The long-stay page's plan code ("L" or "N"); "N" unless the remote config says. */
    fun getCountryCode(context: Context): String = ConfigValues.getValue("long_stay_plan_code", "N")

    /** The long-stay page's design letter, added to its events ("_A"); "B" asks to confirm first. */
    fun getLongStayPlan(context: Context): String = ConfigValues.getValue("long_stay_plan", "A")

    /** Seconds the recall offer counts down; "0" (the default) means no count-down. */
    fun countDownSeconds(context: Context): Int =
        ConfigValues.getValue("recall_count_down", "0").toIntOrNull() ?: 0

    /** The recall page's variant, added to its events. */
    fun variantIndex(context: Context): String = ConfigValues.getValue("recall_variant", "0")

    /** The recall page's plan code ("L" or "N"); "N" unless the remote config says. */
    fun planCode(context: Context): String = ConfigValues.getValue("recall_plan_code", "N")

    /** The recall page's design letter ("A"); "B" asks to confirm first. */
    fun planSuffix(context: Context): String = ConfigValues.getValue("recall_plan", "A")

    /** The discount offer is off for premium users and where only "0" switches it off. */
    fun isDiscountEnabled(context: Context): Boolean =
        !isPremium(context) && ConfigValues.getValue("is_discount", "1") != "0"

    /** "1" shows the remove-ads entry to users who are not premium. */
    val removeAdSwitch: String get() = ConfigValues.getValue("is_remove_ad", "1")

    /** How many backs open the exit dialog; empty leaves the caller's own count. */
    val exitDialogThreshold: String get() = ConfigValues.getValue("int_exit_dt", "")

    /** Keeps the values loaded as the screen leaves, so the next screen reads the same ones. */
    fun saveState(context: Context) = initialize(context)

    /** The open ad is preloaded for users who are not premium while "is_show_open_ad" is not "0". */
    fun isAppOpenPreloadEnabled(context: Context): Boolean = !isPremium(context) && !showOpenAd.equals("0")

    /** The subscribe badge shows for users who are not premium unless switched off ("0"). */
    fun isBadgeAllowed(context: Context): Boolean =
        !isPremium(context) && ConfigValues.getValue("is_sub_badge", "1") != "0"

    /** The full-screen ads are off for premium users and where only "0" switches them off. */
    fun isFullAdEnabled(context: Context): Boolean =
        !isPremium(context) && ConfigValues.getValue("is_show_full_ad", "1") != "0"

    /** Whether a scan-quit feedback about scan quality is also uploaded; only "1" switches it on. */
    fun isUploadEnabled(context: Context): Boolean = ConfigValues.getValue("is_fb_upload", "0") == "1"

    /** The free space (MB) a move needs; 0, or a value that is not a number, skips the check. */
    fun getMinStorageMb(context: Context): Long = ConfigValues.getValue("int_min_st_mb", "0").toLongOrNull() ?: 0L

    fun getMinFreeSpaceMb(context: Context): Long = getMinStorageMb(context)

    fun minFreeSpaceMb(context: Context): Long = getMinStorageMb(context)

    /** The flag the signature paywall hands to the purchase check, as [getSkuId] reads it. */
    fun getSignatureOption(context: Context): Boolean = isSupportSubscriptionRegion(context)

    /** Whether the purchase check counts this region's subscription (the flag shouldShowPurchase takes). */
    fun getSkuId(context: Context): Boolean = isSupportSubscriptionRegion(context)

    /** The same flag as [getSkuId], under the name the share preview and its result read. */
    fun getPurchaseKey(context: Context): Boolean = isSupportSubscriptionRegion(context)

    fun getOpenAdLoadTimeMax(activity: ShowingAdAppOpenActivity): Long {
        DebugChecks.instance.check(activity)
        return openAdLoadTimeMax
    }


    companion object {

        @Volatile
        private var holder: RemoteConfig? = null

        val instance: RemoteConfig
            @JvmName("currentInstance") get() = getInstance()

        val companion: Companion
            get() = this

        fun get(): RemoteConfig = getInstance()

        fun config(): RemoteConfig = getInstance()

        fun getAdInitTimeout(): RemoteConfig = getInstance()

        fun getInfra(): RemoteConfig = getInstance()

        /**
         * Double-checked locking. The volatile field is read once into a local for the fast path,
         * and the re-check inside synchronized ensures concurrent first callers all get the same
         * single instance.
         */
        fun getInstance(): RemoteConfig {
            val current = holder
            if (current != null) return current
            return synchronized(this) {
                holder ?: RemoteConfig().also { holder = it }
            }
        }

        /** The config with its values loaded (once) from [context]'s app. */
        fun getInstance(context: Context): RemoteConfig = getInstance().also { it.initialize(context) }

        /** Whether the satisfaction ask is switched on ("user_satisfaction_ask" not 0). */
        @JvmStatic
        fun canShow(): Boolean = getInstance().getAskType() != 0

        @JvmStatic
        fun isAdEnabled(context: Context): Boolean {
            // Both the init and connected flags must be true. The repository is looked up twice,
            // once for each flag.
            return IapRepo.getInstance(context).initialized && IapRepo.getInstance(context).connected
        }

        @JvmStatic
        fun isPremium(context: Context): Boolean {
            return IapRepo.getInstance(context).shouldShowPurchase(true)
        }
    }

    /** The time now in ms, as the first-seen stamps record it. */
    fun getCurrentTime(): Long = System.currentTimeMillis()

    fun getTimestamp(): Long = getCurrentTime()

    var tvValue: String = "0"

    var showRateSetting: String = "0"
    var showBannerAdBm: String = "1"
    var showBannerAdR: String = "1"
    var showBannerAdF: String = "1"
    var showBannerAdI: String = "1"
    var showBannerAdP: String = "1"
    var showSplashAd: String = "1"
    var showFieldAd: String = "1"
    var showResultAd: String = "1"
    var showFullSaAd: String = "1"
    var showOpenAd: String = "1"
    var showGuideAd: String = "1"
    var showCutBannerAd: String = "1"
    var showFtBannerAd: String = "1"
    var showPraBannerAd: String = "1"
    var splashLimit: String = "5"
    var supportSubscription: String = ""
    var supportSubscriptionG: String = ""
    var storeBannerShow: String = "0"
    var splashLoadAllowed: String = "1"
    var smartRateAllowed: String = "0"
    var splashLoadType: String = "1"
    var newUserSwitch: String = "0"
    var subRegionFlag: String = ""
    var satisfactionAskEnabled: String = "0"

    var floatNvValue: String = ""

    var floatOvValue: String = ""

    var showEft: String = "3"

    var uaValue: String = ""

    var gsaValue: String = ""

    var openMuValue: String = ""

    var openSuValue: String = ""

    var antiStlValue: String = ""

    var fatlValue: String = ""

    var favValue: String = ""

    var usMsdFlag: String = "1"

    var ausdFlag: String = "1"

    /** The satisfaction ask's design ("user_satisfaction_ask"): 1 is "A", 6 is "B", others "C". */
    fun getAskType(): Int = satisfactionAskEnabled.toIntOrNull() ?: 0

    /** The instance form of [Companion.isAdEnabled], as the result screen's task asks it. */
    @JvmName("isAdEnabledFor")
    fun isAdEnabled(context: Context): Boolean = Companion.isAdEnabled(context)

    /** The user already answered the feedback ask by rating the app. */
    fun isFeedbackDone(): Boolean = appContext?.let { FeedbackHelper.getInstance(it).isRated() } ?: false

    /** Asks [activity]'s user for feedback in a bottom sheet; [callback] hears when it closes. */
    fun showFeedback(activity: BaseAppActivity, callback: DialogInterface.OnDismissListener?) {
        FeedbackBottomSheetDialog(activity, callback).show()
    }

    /** The design the satisfaction result is reported under: the ask's. */
    fun getSatisfyType(): Int = getAskType()

    /** The splash screen's name for its ad switch ("is_show_splash_ad"). */
    val adSwitch: String get() = showSplashAd

    /** The paywall's name for [ausdFlag]. */
    val authStatus: String get() = ausdFlag

    /** "1" shows the paywall texts larger; no loaded key sets it, so it stays off. */
    var largeTextMode: String = "0"

    /** A purchase goes ahead at once only where subscriptions are supported. */
    fun shouldAutoClaim(context: Context): Boolean = isSupportSubscriptionRegion(context)

    /** [adInitTimeout] for the callers that ask for it as a method. */
    fun getAdInitTimeout(): Long = adInitTimeout

    var adInitTimeoutValue: String = "24000"

    var openAdLoadTimeMax = 7000L
    var openAdLoadTimeInterval = 120000L
    var showFsadValue: String = "1"

    var noCropCount: String = ""

    var csbFlag: String = ""

    var c8goValue: String = ""

    var ocwsFlag: String = ""

    var olrValue: String = ""

    var slLimit: String = ""

    var ciFectValue: String = "1"

    var opgrValue: String = "0"

    var parValue: String = "0"

    var prsaValue: String = "0"

    /** Facebook auto logging before a purchase; only "0" turns it off, and no loaded key sets it. */
    var facebookLogFlag: String = "1"

    /** Whether a new user's purchase saves automatically; only "0" turns it off, and no loaded key sets it. */
    var newUserAuto: String = "1"

    /** The same region flag as [getSkuId], under the name the AI document list hands to the purchase state. */
    fun getConfig(context: Context): Boolean = isSupportSubscriptionRegion(context)
}
