/*
 * Keeps the app's user settings and one-time UI flags in one process-wide object, each value
 * stored under its own preference key through PrefsManager. Many values follow one pattern: a
 * nullable field caches the preference, its getter loads it on first call, and its setter updates
 * the field and writes the key. Several setters and public cache properties change only memory and
 * leave the write to their caller. Many properties are aliases that read and write the same
 * backing field under names used by different screens, so changing one changes them all. A few
 * getters build a value when none is stored: the filter types from purchase state and region, the
 * saved image size from the GPU and device memory, and the sort settings from one packed integer.
 */
package app.filedata

import app.bridge2.ErrorLogger
import app.fileutil.PrefsManager
import app.iap.IapRepo
import app.ai.filter.CropCache
import app.ocr2.FeedbackUi
import app.pack.MonotonicClock
import app.enums.PaperSize
import app.enums.SignColor
import app.enums.SortField
import app.enums.SortOrder2
import app.share.ShareAppInfo
import app.filter.FilterType
import watermark.WatermarkData
import app.ocr.OcrLanguage
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import app.pdf.FileEntry
import app.pdf.FilterOption
import app.pdf.ImageQuality
import android.app.ActivityManager
import android.content.Context
import org.json.JSONArray
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

/**
 * Uses the context it is given as-is; getInstance passes the application context, so the shared
 * instance holds no activity or service alive.
 */
class AppSettings(val context: Context) {

    companion object {
        /**
         * Volatile makes a write from one thread visible to another thread's unsynchronized first
         * check, so that check never sees a stale null after creation.
         */
        @Volatile
        private var instance: AppSettings? = null

        /**
         * Double-checked creation: the fast path returns the existing instance without locking,
         * and the second null check inside the lock means two threads racing past the first check
         * still build only one instance.
         */
        fun getInstance(context: Context): AppSettings {
            return instance ?: synchronized(this) {
                instance ?: AppSettings(context.applicationContext).also { instance = it }
            }
        }

        /**
         * Same result as getInstance under a shorter name, so the instance is shared whichever
         * entry point a caller uses.
         */
        fun get(context: Context): AppSettings = getInstance(context)

        /**
         * Both properties return the companion itself, so AppSettings.factory.getInstance(ctx) and
         * AppSettings.provider.get(ctx) reach the same singleton as a direct call.
         */
        val provider: Companion
            get() = this
        val factory: Companion
            get() = this
    }

    /**
     * Caches for the preference-backed settings: null means the key has not been read yet in this
     * process, and the matching getter fills the field on its first call and returns the field
     * after that.
     */
    private var p2wfsShown: Boolean? = null
    private var playSound: Boolean? = null
    private var rateReminder: Boolean? = null
    private var mfShown: Boolean? = null
    private var showGridView: Boolean? = null
    private var showGuide: Boolean? = null
    private var odmtShown: Boolean? = null
    private var sutShown: Boolean? = null
    private var showSpirit: Boolean? = null
    private var wmtShown: Boolean? = null
    /**
     * Public so callers can set it directly; such an assignment changes only memory and does not
     * write pb_isafpd, while isAfpdDone fills it from the preferences when it is still null.
     */
    @JvmField
    var afpdDone: Boolean? = null
    private var afstShown: Boolean? = null
    private var autoReadDone: Boolean? = null
    private var updateDetShown: Boolean? = null
    private var upgradeGuideShown: Boolean? = null
    private var settingsShown: Boolean? = null

    /** Whether the settings' rating was done ("pb_isrzg"); the debug reset clears it with its preference. */
    var settingsRated: Boolean? = null

    /** The "pb_issest" flag that [isSettingsShown] caches, under the name the debug reset clears it by. */
    var settingsSeen: Boolean?
        get() = settingsShown
        set(value) {
            settingsShown = value
        }
    private var settingsIntroShown: Boolean? = null
    @JvmField
    var startWithCamera: Boolean? = null
    /** pb_isr_ac as last read or set: the satisfaction prompt was answered and asks no more. */
    var pbIsrAc: Boolean? = null
    /** [pbIsrAc] under the name the prompt's answer buttons set it by. */
    var isCloseAsk: Boolean?
        get() = pbIsrAc
        set(value) { pbIsrAc = value }
    private var updeShown: Boolean? = null
    private var ewecShown: Boolean? = null
    @JvmField
    var clickedCamera: Boolean? = null
    var resultReturned: Boolean? = null
    var reservedText6: String? = null

    /** The file-view counters ("ps_vfr") in memory; empty until read from the prefs. */
    var reservedText7: String = ""
    private var batchSkipCrop: Boolean? = null
    private var cameraAvailable: Boolean? = null
    private var afaFaDone: Boolean? = null
    private var osCheckPassed: Boolean? = null
    private var rateFiveDone: Boolean? = null
    private var rateFriendShown: Boolean? = null
    @JvmField
    var keepOldMerge: Boolean? = null
    private var rlFlag: Boolean? = null
    private var notShown: Boolean? = null
    private var nefuShown: Boolean? = null
    private var lastInstallVersion: Long? = null
    private var wppit: Int? = null
    private var cachedAppState: String? = null
    private var dfid: Long? = null
    var lastFastAccess: Long? = null
    private var ocrLanguages: ArrayList<OcrLanguage>? = null
    private var recentEntries: String? = null

    /** The scan log ("ps_msl_entries") under the name the feedback mail reads it by. */
    var scanLogEntries: String?
        get() = recentEntries
        set(value) {
            recentEntries = value
        }

    /** The attribution ad id ("ps_ajsadid"), read from the preferences once by its users. */
    var cachedAdId: String? = null

    /** The attribution callback's name for [cachedAdId]. */
    var adjustAdid: String?
        get() = cachedAdId
        set(value) {
            cachedAdId = value
        }

    /** The install referrer ("ps_instr") and install source ("ps_insftf"), read from the preferences once by their users. */
    var installReferrer: String? = null
    var installFrom: String? = null

    /** The offer dialog's name for [cachedAdId]. */
    var adGaid: String?
        get() = cachedAdId
        set(value) {
            cachedAdId = value
        }
    private var pdfFileSize: ImageQuality? = null
    private var localOcrState: Int? = null
    @JvmField
    var pdfPageOrientation: FilterOption? = null
    private var firstUseDate: String? = null
    @JvmField
    var pdfPageSize: FileEntry? = null
    private var idCardFilterType: FilterType? = null
    @JvmField
    var filterType: FilterType? = null
    /**
     * Loaded with -1 when the key is absent, so callers can tell "never stored" apart from a
     * stored zero.
     */
    private var timesCreateDocShowAsk: Int? = null
    private var savedMaxSize: Int? = null
    private var guideShownCount: Int? = null
    private var typeProcessBreak: Int? = null

    // Whether the action sheet hides its media row ("pb_imptigs") and remove row ("pb_imptms");
    // the sheet loads each once and the switch handler sets the second.
    @JvmField
    var mediaRowFlag: Boolean? = null

    @JvmField
    var removeRowFlag: Boolean? = null
    @JvmField
    var idCardPaperSize: PaperSize? = null
    private var shareAppExcelList: ArrayList<ShareAppInfo>? = null
    private var ersr: Int? = null
    private var shareAppList: ArrayList<ShareAppInfo>? = null
    private var allFilesType: Int? = null
    private var shareAppPptList: ArrayList<ShareAppInfo>? = null
    private var adOpenCount: Int? = null
    private var shareAppWordList: ArrayList<ShareAppInfo>? = null
    @JvmField
    var cropQualityIndex: Int? = null
    private var signColor: SignColor? = null
    private var dpps: Int? = null
    private var sortField: SortField? = null
    private var sortOrder: SortOrder2? = null
    /**
     * Sets only the cached field; sort_type is not rewritten here, so the choice lasts until the
     * process ends unless the caller stores the packed value itself.
     */
    var sortContentType: SortField?
        get() = sortField
        set(value) { sortField = value }
    var sortOrderType: SortOrder2?
        get() = sortOrder
        set(value) { sortOrder = value }
    private var factor: Int? = null
    private var wppst: Int? = null
    private var cachedVersion: String? = null
    private var printCount: Int? = null
    private var firstDocName: String? = null
    private var rdntp: Int? = null
    private var watermark: WatermarkData? = null
    private var sradc: Int? = null
    private var tflc: Int? = null

    /** The trial's stored file count (pi_sflc), cached here once read; null until then. */
    var reservedInt5: Int? = null

    /** Whether the file count has reached the trial limit once (pb_sbfl), cached; null until read. */
    var reservedFlag19: Boolean? = null

    /** The doodle pen's last size (pi_pds), cached once read; whoever sets it writes the preference. */
    var reservedInt8: Int? = null

    /** The doodle pen's last colour (pi_pdc), cached once read; whoever sets it writes the preference. */
    var reservedInt9: Int? = null

    /** Whether the reader's compress tip was dismissed, cached once read. */
    var compressTipShownCache: Boolean? = null

    /** Whether the signatures were moved to the new store (pb_ius142), cached once read. */
    var isSignatureMigrated: Boolean? = null
    private var appCategory: Int? = null
    @JvmField
    var ocrTargetRecord: String = ""

    /**
     * Returns null rather than 0 when the key was never written, so a first launch can be told
     * apart from a stored version; the result is not cached and each access reads the preferences
     * again.
     */
    val firstInstallVersion: Long?
        get() {
            if (PrefsManager.factory.getInstance(context).preferences.contains("first_install_version")) {
                return PrefsManager.factory.getInstance(context).preferences.getLong("first_install_version", 0)
            }
            return null
        }

    // Falls back to a strictly increasing current time when no install timestamp is stored.
    val firstInstallTimestamp: Long
        get() {
            // Every access advances the shared MonotonicClock, even when a stored install
            // timestamp exists and the computed time is never used.
            val prefs = PrefsManager.factory.getInstance(context)
            val nowTime = System.currentTimeMillis()
            val lastTime = MonotonicClock.lastTimestamp
            val currentTime: Long
            // The fallback is strictly increasing: with lastTimestamp 1000 and a clock reading of
            // 1000 or less the result is 1001, and the clock's lastTimestamp becomes 1001 for the
            // next caller.
            if (nowTime > lastTime) {
                MonotonicClock.lastTimestamp = nowTime
                currentTime = nowTime
            } else {
                currentTime = lastTime + 1
                MonotonicClock.lastTimestamp = currentTime
            }
            // The fallback time is returned but not stored, so until first_install_timestamp is
            // written each access without it yields a new, larger value.
            return prefs.preferences.getLong("first_install_timestamp", currentTime)
        }

    /**
     * Reads pb_ip2wfs only on the first call and then answers from the cache; setP2wfsShown is the
     * only path in this class that changes it, and it can only set true.
     */
    fun isP2wfsShown(): Boolean {
        if (p2wfsShown == null) {
            p2wfsShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_ip2wfs", false)
        }
        return p2wfsShown!!
    }

    /**
     * Updates the cache before the write so a read right after this call returns true even if the
     * preference write has not finished.
     */
    fun setP2wfsShown() {
        p2wfsShown = true
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_ip2wfs", true)
    }

    /**
     * Nothing in this class assigns playSound after the first load, so the value read here stays
     * fixed for the life of the instance.
     */
    fun isPlaySound(): Boolean {
        if (playSound == null) {
            playSound = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_play_sound", true)
        }
        return playSound ?: false
    }

    fun setRlFlag(value: Boolean) {
        rlFlag = value
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_irl", value)
    }

    /**
     * needsOnboarding answers through this getter, so the splash sees whatever setShowGuide last
     * cached.
     */
    fun isShowGuide(): Boolean {
        if (showGuide == null) {
            showGuide = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_show_guide", true)
        }
        return showGuide!!
    }

    /**
     * Updates the cache and the preference together, so the next isShowGuide call and the next
     * process start agree.
     */
    fun setShowGuide(value: Boolean) {
        showGuide = value
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "is_show_guide", value)
    }

    /** Whether each tool was opened once from the tools screen, which then drops its "new" mark. */
    var wordToPdfToolClicked by ToolClickedFlag("tool_clicked_word2pdf")
    var pdfToImageToolClicked by ToolClickedFlag("tool_clicked_pdf2img")
    var importImageToolClicked by ToolClickedFlag("tool_clicked_importimg")
    var pdfToWordToolClicked by ToolClickedFlag("tool_clicked_pdf2word")
    var doodleToolClicked by ToolClickedFlag("tool_clicked_doodle")
    var editPdfToolClicked by ToolClickedFlag("tool_clicked_editpdf")
    private var eraseToolClicked by ToolClickedFlag("tool_clicked_erase")
    private var ocrToolClicked by ToolClickedFlag("tool_clicked_ocr")

    /**
     * The private flags expose only these mark functions, which can set true and never clear the
     * flag.
     */
    fun markEraseToolClicked() {
        eraseToolClicked = true
    }

    fun markOcrToolClicked() {
        ocrToolClicked = true
    }

    /** Whether the filter screen's sign and erase tips were dismissed once; they then stay hidden. */
    var signGuideShown by ToolClickedFlag("filter_sign_guide_shown")
    private var eraseTipShown by ToolClickedFlag("filter_erase_tip_shown")

    fun markEraseTipShown() {
        eraseTipShown = true
    }

    /** Whether the OCR and erase capture types were picked once on the camera, which drops their "new" mark. */
    private var ocrTypeSelected by ToolClickedFlag("capture_type_selected_ocr")
    private var eraseTypeSelected by ToolClickedFlag("capture_type_selected_erase")

    fun markOcrTypeSelected() {
        ocrTypeSelected = true
    }

    fun markEraseTypeSelected() {
        eraseTypeSelected = true
    }

    /**
     * A property delegate keyed by a preference name; it keeps no value of its own and ignores the
     * property it is attached to.
     */
    private class ToolClickedFlag(val key: String) {
        /**
         * Returns false when the key was never written, so every tool starts as not yet clicked.
         */
        operator fun getValue(settings: AppSettings, property: Any?): Boolean =
            PrefsManager.factory.getInstance(settings.context).getBoolean(key, false)

        operator fun setValue(settings: AppSettings, property: Any?, value: Boolean) =
            PrefsManager.factory.getInstance(settings.context).putBoolean(key, value)
    }

    /**
     * No method in this class changes rateReminder after loading, so the first value read stays
     * for the life of the instance.
     */
    fun isRateReminder(): Boolean {
        if (rateReminder == null) {
            rateReminder = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_irr", false)
        }
        return rateReminder!!
    }

    fun isSutShown(): Boolean {
        if (sutShown == null) {
            sutShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_issut", false)
        }
        return sutShown!!
    }

    fun setSutShown(value: Boolean) {
        sutShown = value
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_issut", value)
    }

    fun isMfShown(): Boolean {
        if (mfShown == null) {
            mfShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_ismf", false)
        }
        return mfShown!!
    }

    /** The MediaStore import's done flag in memory; whoever sets it also writes pb_ismf. */
    var mfShownFlag: Boolean
        get() = isMfShown()
        set(value) {
            mfShown = value
        }

    /**
     * Only ever sets the flag to true; nothing in this class reads notShown back.
     */
    fun setNotShown() {
        notShown = true
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_isnot", true)
    }

    fun isShowGridView(): Boolean {
        if (showGridView == null) {
            showGridView = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_show_grid_view", false)
        }
        return showGridView ?: false
    }

    /**
     * Like setNotShown, this marks once and offers no way to clear pb_isnefu from here.
     */
    fun setNefuShown() {
        nefuShown = true
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_isnefu", true)
    }

    fun isSettingsIntroShown(): Boolean {
        if (settingsIntroShown == null) {
            settingsIntroShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_isseti", false)
        }
        return settingsIntroShown!!
    }

    fun setSettingsIntroShown(value: Boolean) {
        settingsIntroShown = value
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_isseti", value)
    }

    fun isOdmtShown(): Boolean {
        if (odmtShown == null) {
            odmtShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_isodmt", false)
        }
        return odmtShown!!
    }

    /**
     * The stored count defaults to 0 when pi_wppit is absent; setWppit replaces both the cache and
     * the preference.
     */
    fun getWppit(): Int {
        if (wppit == null) {
            wppit = PrefsManager.factory.getInstance(context).preferences.getInt("pi_wppit", 0)
        }
        return wppit!!
    }

    fun setWppit(value: Int) {
        wppit = value
        PrefsManager.factory.getInstance(context).putInt("pi_wppit", value, false)
    }

    /**
     * Puts the new app first in the cached list returned by getShareAppList, so the insertion
     * changes the cache itself; no duplicate check is made, so adding the same app twice lists it
     * twice.
     */
    fun addShareApp(shareAppInfoModel: ShareAppInfo) {
        val list = getShareAppList()
        list.add(0, shareAppInfoModel)
        val array = JSONArray()
        // Serializes at most the first four entries: with three stored apps plus a new one all
        // four are written, and with four stored plus a new one the oldest is dropped from the
        // saved JSON.
        for (i in 0 until 4.coerceAtMost(list.size)) {
            array.put(list[i].toJson())
        }
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "share_app_list", array.toString())
        // Trims the in-memory list to the same four entries that were written, so the cache and
        // the preference stay equal; a list of four or fewer is left as it is.
        if (list.size > 4) {
            this.shareAppList = ArrayList(list.subList(0, 4))
        }
    }

    fun isShowSpirit(): Boolean {
        if (showSpirit == null) {
            showSpirit = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_show_spirit", false)
        }
        return showSpirit ?: false
    }

    /** Caches the level-guide switch; the caller stores it under "is_show_spirit". */
    fun setShowSpirit(value: Boolean) {
        showSpirit = value
    }

    /**
     * An absent ps_cas yields an empty string, which is cached like any other value, so the key is
     * read at most once.
     */
    fun getCachedAppState(): String {
        if (cachedAppState == null) {
            cachedAppState = PrefsManager.factory.getInstance(context).getString("ps_cas", "")
        }
        return cachedAppState!!
    }

    fun setCachedAppState(value: String) {
        cachedAppState = value
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "ps_cas", value)
    }

    fun isWmtShown(): Boolean {
        if (wmtShown == null) {
            wmtShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_iswmt", false)
        }
        return wmtShown!!
    }

    /**
     * Nothing in this class reads pl_lfast back into lastFastAccess, so the field holds a value
     * only after this setter or a caller assigns it.
     */
    fun setLastFastAccess(value: Long) {
        lastFastAccess = value
        PrefsManager.putLong2(PrefsManager.factory.getInstance(context), "pl_lfast", value)
    }

    fun isAfpdDone(): Boolean {
        if (afpdDone == null) {
            afpdDone = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_isafpd", false)
        }
        return afpdDone!!
    }

    /**
     * Keeps the first list object ever handed out: when a cache already exists, the new contents
     * are copied into it, so references obtained earlier from getOcrLanguageList see the change.
     */
    fun setOcrLanguageList(value: ArrayList<OcrLanguage>) {
        if (ocrLanguages == null) {
            ocrLanguages = value
        } else if (ocrLanguages !== value) {
            ocrLanguages?.clear()
            ocrLanguages?.addAll(value)
        }
        // Stores enum names each followed by a comma, so two languages A and B become "A,B,";
        // getOcrLanguageList skips the empty piece after the last comma.
        val sb = StringBuilder()
        for (next in value) {
            sb.append(next.name)
            sb.append(",")
        }
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "ocr_lan_list", sb.toString())
    }

    fun isAfstShown(): Boolean {
        if (afstShown == null) {
            afstShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_isafst", false)
        }
        return afstShown!!
    }

    /**
     * Stores the enum name, which getPdfFileSize turns back into the constant with valueOf.
     */
    fun setPdfFileSize(imageQuality: ImageQuality) {
        pdfFileSize = imageQuality
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "pdf_file_size", imageQuality.name)
    }

    /** The camera's auto option was tapped once ("pb_isardu", as [isAutoReadDone] reads it). */
    var autoOptionClicked: Boolean?
        get() = autoReadDone
        set(value) { autoReadDone = value }

    fun isAutoReadDone(): Boolean {
        if (autoReadDone == null) {
            autoReadDone = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_isardu", false)
        }
        return autoReadDone!!
    }

    /**
     * Writes the cached field right after setting it, so the cache and the stored stage hold the
     * same number.
     */
    fun setTypeProcessBreak(value: Int) {
        typeProcessBreak = value
        PrefsManager.factory.getInstance(context).putInt("type_process_break", typeProcessBreak!!, false)
    }

    fun isUpdateDetShown(): Boolean {
        if (updateDetShown == null) {
            updateDetShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_isupdet", false)
        }
        return updateDetShown!!
    }

    /**
     * Nothing in this class reads ps_aotr back, so ocrTargetRecord starts empty each process until
     * this setter or a caller fills it.
     */
    fun setOcrTargetRecord(value: String) {
        ocrTargetRecord = value
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "ps_aotr", value)
    }

    fun isUpgradeGuideShown(): Boolean {
        if (upgradeGuideShown == null) {
            upgradeGuideShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_isupdeg", false)
        }
        return upgradeGuideShown!!
    }

    fun isSettingsShown(): Boolean {
        if (settingsShown == null) {
            settingsShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_issest", false)
        }
        return settingsShown!!
    }

    fun isStartWithCamera(): Boolean {
        if (startWithCamera == null) {
            startWithCamera = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_start_with_cam", false)
        }
        return startWithCamera ?: false
    }

    fun isUpdeShown(): Boolean {
        if (updeShown == null) {
            updeShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_iupde", false)
        }
        return updeShown!!
    }

    /**
     * Absent keys read as 0, and that 0 is cached, so a later write by another component is not
     * seen through this getter in the same process.
     */
    fun getLastInstallVersion(): Long {
        if (lastInstallVersion == null) {
            lastInstallVersion = PrefsManager.factory.getInstance(context).preferences.getLong("last_install_version", 0)
        }
        return lastInstallVersion!!
    }

    /**
     * A missing pl_dfid reads as -1; wordPageIndex returns the same cached id.
     */
    fun getDfid(): Long {
        if (dfid == null) {
            dfid = PrefsManager.factory.getInstance(context).preferences.getLong("pl_dfid", -1)
        }
        return dfid!!
    }

    /** The sample document's id, under the name the document list compares it by. */
    val wordPageIndex: Long
        get() = getDfid()

    /**
     * Parses once and then returns the same list object on every call, so callers share and may
     * mutate the cache.
     */
    fun getOcrLanguageList(): ArrayList<OcrLanguage> {
        if (ocrLanguages == null) {
            ocrLanguages = ArrayList<OcrLanguage>()
            // Split on commas; an empty stored string or the trailing comma gives empty pieces,
            // which the length check skips.
            val list = PrefsManager.factory.getInstance(context).getString("ocr_lan_list", "").split(",")
            try {
                for (str in list) {
                    if (str.length > 0) {
                        ocrLanguages?.add(OcrLanguage.valueOf(str))
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log("bnebtex", e)
            }
        }
        return ocrLanguages!!
    }

    // Keeps only the three most recent entries, newline separated.
    fun addRecentEntry(entry: String) {
        if (recentEntries == null) {
            val sharedPrefs = PrefsManager.factory.getInstance(context)
            recentEntries = sharedPrefs.getString("ps_msl_entries", "")
        }
        val entriesStr = recentEntries ?: ""
        val entriesList: MutableList<String> =
            if (entriesStr.isEmpty()) {
                ArrayList<String>()
            } else {
                entriesStr.split("\n").toMutableList()
            }

        entriesList.add(entry)
        // Removes from the front, so the entries kept are always the newest, in the order they
        // were added.
        while (entriesList.size > 3) {
            entriesList.removeAt(0)
        }
        val joined = entriesList.joinToString("\n")
        recentEntries = joined
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "ps_msl_entries", joined)
    }

    /**
     * Returns null when nothing is stored; the cache then stays null and the key is read again on
     * the next call.
     */
    fun getPdfFileSize(): ImageQuality? {
        if (pdfFileSize == null) {
            val string = PrefsManager.factory.getInstance(context).getString("pdf_file_size", "")
            if (string.isNotEmpty()) {
                pdfFileSize = ImageQuality.valueOf(string)
            }
        }
        return pdfFileSize
    }

    fun getLocalOcrState(): Int {
        if (localOcrState == null) {
            localOcrState = PrefsManager.factory.getInstance(context).preferences.getInt("state_support_local_ocr", 0)
        }
        return localOcrState ?: 0
    }

    /**
     * When no orientation is stored, AUTO is returned without being cached, so each call reads the
     * preference until setPdfPageOrientation-style callers store one.
     */
    fun getPdfPageOrientation(): FilterOption {
        if (pdfPageOrientation == null) {
            val string = PrefsManager.factory.getInstance(context).getString("pdf_page_orientation", "")
            if (string.isNotEmpty()) {
                pdfPageOrientation = FilterOption.valueOf(string)
            }
        }
        return pdfPageOrientation ?: FilterOption.AUTO
    }

    fun getFirstUseDate(): String {
        if (firstUseDate == null) {
            firstUseDate = PrefsManager.factory.getInstance(context).getString("ps_fud", "")
        }
        return firstUseDate!!
    }

    /**
     * Falls back to A4 without caching it, so a value stored later is picked up on the next call.
     */
    fun getPdfPageSize(): FileEntry {
        if (pdfPageSize == null) {
            val string = PrefsManager.factory.getInstance(context).getString("pdf_page_size", "")
            if (string.isNotEmpty()) {
                pdfPageSize = FileEntry.valueOf(string)
            }
        }
        return pdfPageSize ?: FileEntry.A4
    }

    /**
     * With no stored type, the default depends on purchase state and region and is kept only in
     * memory; it is written to filter_id_card_type only once setIdCardFilterType is called.
     */
    fun getIdCardFilterType(): FilterType {
        if (idCardFilterType == null) {
            val string = PrefsManager.factory.getInstance(context).getString("filter_id_card_type", "")
            if (string.isEmpty()) {
                val shouldShowPurchase = IapRepo.factory.getInstance(context).shouldShowPurchase(true)
                // COLOR is chosen only when no purchase should be shown and the region does not
                // support subscriptions; any other combination selects AI.
                idCardFilterType = if (!shouldShowPurchase && !RemoteConfig.instance.isSupportSubscriptionRegion(context)) {
                    FilterType.COLOR
                } else {
                    val currentTime = RemoteConfig.instance.getCurrentTime()
                    // Records the first time AI was picked as the default; a timestamp already set
                    // by either filter getter is kept.
                    if (CropCache.firstTimestamp == null) {
                        CropCache.firstTimestamp = currentTime
                    }
                    FilterType.AI
                }
            } else {
                // If the stored name gives null, the cache stays null, COLOR is returned and the
                // preference is read again on the next call.
                idCardFilterType = FilterType.fromName(string)
            }
        }
        return idCardFilterType ?: FilterType.COLOR
    }

    /**
     * -1 when the key is absent, which keeps "never asked" separate from a stored count of 0.
     */
    fun getTimesCreateDocShowAsk(): Int {
        if (timesCreateDocShowAsk == null) {
            timesCreateDocShowAsk = PrefsManager.factory.getInstance(context).preferences.getInt("times_create_doc_show_ask", -1)
        }
        return timesCreateDocShowAsk!!
    }

    /**
     * Same choice as getIdCardFilterType but with AUTO as the non-purchase default; the result
     * stays in memory until setFilterType writes it.
     */
    fun getFilterType(): FilterType {
        if (filterType == null) {
            val string = PrefsManager.factory.getInstance(context).getString("filter_type", "")
            if (string.isEmpty()) {
                val shouldShowPurchase = IapRepo.factory.getInstance(context).shouldShowPurchase(true)
                filterType = if (!shouldShowPurchase && !RemoteConfig.instance.isSupportSubscriptionRegion(context)) {
                    FilterType.AUTO
                } else {
                    val currentTime = RemoteConfig.instance.getCurrentTime()
                    if (CropCache.firstTimestamp == null) {
                        CropCache.firstTimestamp = currentTime
                    }
                    FilterType.AI
                }
            } else {
                filterType = FilterType.fromName(string)
            }
        }
        // Returned only when the stored name gives null, since the other branches always assign a
        // type.
        return filterType ?: FilterType.SUPER_DOCS
    }

    // Largest saved image side, limited by the GPU's max pbuffer width and the device memory.
    @Synchronized
    fun getSavedMaxSize(context: Context): Int {
        if (savedMaxSize == null) {
            // Preferences go through this.context, while the parameter is used only to reach the
            // activity manager below.
            val sharedPrefs = PrefsManager.factory.getInstance(this.context)
            val stored = sharedPrefs.preferences.getInt("size_saved_max", 0)
            savedMaxSize = stored
            // 0 means no size was ever saved; the probe below runs then, and the result it stores
            // is never 0, so it runs once per install.
            if (stored == 0) {
                var glRenderer: Int? = null
                try {
                    val egl = EGLContext.getEGL() as EGL10
                    val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                    // The display must be initialized before its configurations can be queried;
                    // the version numbers it fills are not used.
                    egl.eglInitialize(display, IntArray(2))

                    val numConfigs = IntArray(1)
                    // The first call only counts the configurations so the array can be sized; the
                    // second fills it.
                    egl.eglGetConfigs(display, null, 0, numConfigs)
                    val configs = arrayOfNulls<EGLConfig>(numConfigs[0])
                    egl.eglGetConfigs(display, configs, numConfigs[0], numConfigs)

                    val value = IntArray(1)
                    var maxDepth = 0
                    // Keeps the largest pbuffer width across all configurations, so one capable
                    // configuration is enough.
                    for (i in 0 until numConfigs[0]) {
                        egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value)
                        if (maxDepth < value[0]) {
                            maxDepth = value[0]
                        }
                    }
                    // Releases the display after probing, since nothing else here renders with it.
                    egl.eglTerminate(display)
                    glRenderer = maxDepth
                } catch (e: Throwable) {
                    ErrorLogger.log("augmts", e)
                }

                if (glRenderer == null) glRenderer = 0
                // A width of 0 or less means no GPU limit is known and becomes Integer.MAX_VALUE;
                // otherwise 200 is taken off, so a width of 4096 gives 3896.
                val glRendererInt = if (glRenderer <= 0) Integer.MAX_VALUE else glRenderer - 200
                var gxhgInt = glRendererInt
                // Raises small results to 1080: a width of 1000 gives 800 and then 1080.
                if (glRendererInt < 1080) {
                    gxhgInt = 1080
                }

                // Starts at 1024 so a failed memory query falls into the 1536 tier below rather
                // than the smallest one.
                var megByte = 1024L
                try {
                    val memoryInfo = ActivityManager.MemoryInfo()
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    activityManager.getMemoryInfo(memoryInfo)
                    megByte = memoryInfo.totalMem / 1024 / 1024
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                // Total memory picks a cap: 800 MB gives 1080, 1200 MB gives 1536, 1800 MB gives
                // 1920, 2800 MB gives 3072 and 3000 MB or more leaves it uncapped.
                val maxSize = when {
                    megByte < 1024L -> 1080
                    megByte < 1500L -> 1536
                    megByte < 2000L -> 1920
                    megByte < 3000L -> 3072
                    else -> Integer.MAX_VALUE
                }

                // The GPU value is capped by the memory tier and then by 4320, so the result
                // always lies between 1080 and 4320; for example width 4096 and 2800 MB give
                // min(3896, 3072) = 3072, and no GPU limit with 8000 MB gives 4320.
                if (gxhgInt > maxSize) gxhgInt = maxSize
                if (gxhgInt > 4320) gxhgInt = 4320

                savedMaxSize = gxhgInt

                // Stores the result so later process starts read it directly and skip the probe.
                PrefsManager.factory.getInstance(this.context).putInt("size_saved_max", savedMaxSize!!, false)
            }
        }
        return savedMaxSize!!
    }

    fun getGuideShownCount(): Int {
        if (guideShownCount == null) {
            guideShownCount = PrefsManager.factory.getInstance(context).preferences.getInt("guide_ss", 0)
        }
        return guideShownCount!!
    }

    /**
     * Returns 0 when type_process_break was never written; getScanQuitPage answers with the same
     * cached value.
     */
    fun getTypeProcessBreak(): Int {
        if (typeProcessBreak == null) {
            typeProcessBreak = PrefsManager.factory.getInstance(context).preferences.getInt("type_process_break", 0)
        }
        return typeProcessBreak ?: 0
    }

    /** The scan step the user quit from, as the feedback screen names it: the stored break stage. */
    fun getScanQuitPage(): Int = getTypeProcessBreak()

    /**
     * An unknown stored name is caught and ignored, leaving the cache null so A4 is returned and
     * the key is read again next time.
     */
    fun getIdCardPaperSize(): PaperSize {
        if (idCardPaperSize == null) {
            val string = PrefsManager.factory.getInstance(context).getString("id_card_paper_size", "")
            if (string.isNotEmpty()) {
                try {
                    idCardPaperSize = PaperSize.valueOf(string)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        return idCardPaperSize ?: PaperSize.A4
    }

    /**
     * Parses the stored JSON once; a bad entry stops parsing there, keeping the apps read before
     * it, and the empty or partial list is still cached so it is not parsed again.
     */
    fun getShareAppExcelList(): ArrayList<ShareAppInfo> {
        if (shareAppExcelList == null) {
            shareAppExcelList = ArrayList<ShareAppInfo>()
            val string = PrefsManager.factory.getInstance(context).getString("share_app_excel_list", "")
            if (string.isNotEmpty()) {
                try {
                    val array = JSONArray(string)
                    for (i in 0 until array.length()) {
                        shareAppExcelList?.add(ShareAppInfo.ShareAppInfoParser.parse(array.getJSONObject(i)))
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("gewbneeb", e)
                }
            }
        }
        return shareAppExcelList ?: ArrayList<ShareAppInfo>()
    }

    /**
     * 40 is used when pi_ersr is absent, and that value is cached like a stored one.
     */
    fun getErsr(): Int {
        if (ersr == null) {
            ersr = PrefsManager.factory.getInstance(context).preferences.getInt("pi_ersr", 40)
        }
        return ersr!!
    }

    /**
     * Returns the cached list object itself, which addShareApp relies on when it inserts the new
     * app at the front.
     */
    fun getShareAppList(): ArrayList<ShareAppInfo> {
        if (shareAppList == null) {
            shareAppList = ArrayList()
            val jsons = PrefsManager.factory.getInstance(context).getString("share_app_list", "")
            if (jsons.isNotEmpty()) {
                try {
                    val array = JSONArray(jsons)
                    for (i in 0 until array.length()) {
                        shareAppList?.add(ShareAppInfo.ShareAppInfoParser.parse(array.getJSONObject(i)))
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("gewbneeb", e)
                }
            }
        }
        return shareAppList ?: ArrayList<ShareAppInfo>()
    }

    /**
     * Returns 0 when nothing is stored; setAllFilesType updates both the cache and the preference.
     */
    fun getAllFilesType(): Int {
        if (allFilesType == null) {
            allFilesType = PrefsManager.factory.getInstance(context).preferences.getInt("all_files_type", 0)
        }
        return allFilesType!!
    }

    /**
     * Same parsing and failure handling as the other share lists, reading share_app_ppt_list.
     */
    fun getShareAppPptList(): ArrayList<ShareAppInfo> {
        if (shareAppPptList == null) {
            shareAppPptList = ArrayList<ShareAppInfo>()
            val string = PrefsManager.factory.getInstance(context).getString("share_app_ppt_list", "")
            if (string.isNotEmpty()) {
                try {
                    val array = JSONArray(string)
                    for (i in 0 until array.length()) {
                        shareAppPptList?.add(ShareAppInfo.ShareAppInfoParser.parse(array.getJSONObject(i)))
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("gewbneeb", e)
                }
            }
        }
        return shareAppPptList ?: ArrayList<ShareAppInfo>()
    }

    fun getAdOpenCount(): Int {
        if (adOpenCount == null) {
            adOpenCount = PrefsManager.factory.getInstance(context).preferences.getInt("pi_ao_c", 0)
        }
        return adOpenCount!!
    }

    /**
     * Same parsing and failure handling as the other share lists, reading share_app_word_list.
     */
    fun getShareAppWordList(): ArrayList<ShareAppInfo> {
        if (shareAppWordList == null) {
            shareAppWordList = ArrayList<ShareAppInfo>()
            val string = PrefsManager.factory.getInstance(context).getString("share_app_word_list", "")
            if (string.isNotEmpty()) {
                try {
                    val array = JSONArray(string)
                    for (i in 0 until array.length()) {
                        shareAppWordList?.add(ShareAppInfo.ShareAppInfoParser.parse(array.getJSONObject(i)))
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("gewbneeb", e)
                }
            }
        }
        return shareAppWordList ?: ArrayList<ShareAppInfo>()
    }

    /**
     * 2 is used when pi_cqity is absent; the public field lets callers replace the cached index
     * without writing it.
     */
    fun getCropQualityIndex(): Int {
        if (cropQualityIndex == null) {
            cropQualityIndex = PrefsManager.factory.getInstance(context).preferences.getInt("pi_cqity", 2)
        }
        return cropQualityIndex!!
    }

    /**
     * BLACK is returned without caching when no colour is stored, so a colour stored later is read
     * on the next call.
     */
    fun getSignColor(): SignColor {
        if (signColor == null) {
            val string = PrefsManager.factory.getInstance(context).getString("sign_color", "")
            if (string.isNotEmpty()) {
                signColor = SignColor.valueOf(string)
            }
        }
        return signColor ?: SignColor.BLACK
    }

    /** Caches the pen colour; the caller stores its name under "sign_color". */
    fun setSignColor(value: SignColor) {
        signColor = value
    }

    fun getDpps(): Int {
        if (dpps == null) {
            dpps = PrefsManager.factory.getInstance(context).preferences.getInt("pi_dpps", 0)
        }
        return dpps!!
    }

    // sort_type keeps the sort field in the tens digit and the order in the units digit.
    fun getSortField(): SortField {
        if (sortField == null) {
            val sortType = PrefsManager.factory.getInstance(context).preferences.getInt("sort_type", -1)
            // -1 means no sort was ever stored; both caches then stay null and each getter returns
            // its own default.
            if (sortType >= 0) {
                // Example: 21 gives field digit 2, FILE_NAME, and order digit 1, DESCENDING; 10
                // gives CREATION_DATE ascending; 5 gives field digit 0, which falls through to
                // MODIFIED_DATE, ascending.
                val fieldIndex = sortType % 100 / 10
                var field = SortField.CREATION_DATE
                if (fieldIndex != 1) {
                    field = SortField.FILE_NAME
                    if (fieldIndex != 2) {
                        field = SortField.MODIFIED_DATE
                    }
                }
                // Fills the order cache too, so a following getSortOrder call does not read
                // sort_type again.
                sortField = field
                val orderIndex = sortType % 10
                sortOrder = if (orderIndex != 0) SortOrder2.DESCENDING else SortOrder2.ASCENDING
            }
        }
        return sortField ?: SortField.MODIFIED_DATE
    }

    /** The user's tier for the 148 tips: the stored factor ("pi_fact_148"). */
    val userTier: Int
        get() = getFactor()

    /** pb_fao_148 as last read from remote config; null until the first read. */
    var openLsFag148: Boolean? = null

    /**
     * The cached value is shared with userTier and cachedFactor, so setting cachedFactor changes
     * what both return.
     */
    fun getFactor(): Int {
        if (factor == null) {
            factor = PrefsManager.factory.getInstance(context).preferences.getInt("pi_fact_148", 0)
        }
        return factor!!
    }

    /**
     * Decodes sort_type the same way as getSortField and fills both caches, so whichever getter
     * runs first loads both values.
     */
    fun getSortOrder(): SortOrder2 {
        if (sortOrder == null) {
            val sortType = PrefsManager.factory.getInstance(context).preferences.getInt("sort_type", -1)
            if (sortType >= 0) {
                val fieldIndex = sortType % 100 / 10
                var field = SortField.CREATION_DATE
                if (fieldIndex != 1) {
                    field = SortField.FILE_NAME
                    if (fieldIndex != 2) {
                        field = SortField.MODIFIED_DATE
                    }
                }
                sortField = field
                val orderIndex = sortType % 10
                sortOrder = if (orderIndex != 0) SortOrder2.DESCENDING else SortOrder2.ASCENDING
            }
        }
        // With nothing stored this returns DESCENDING, while getSortField returns MODIFIED_DATE,
        // so the unset default is newest-modified first.
        return sortOrder ?: SortOrder2.DESCENDING
    }

    fun getWppst(): Int {
        if (wppst == null) {
            wppst = PrefsManager.factory.getInstance(context).preferences.getInt("pi_wppst", 0)
        }
        return wppst!!
    }

    /** The PDF to Word count as last loaded or set; the caller stores a new one under "pi_wppst". */
    var pdfToWordCount: Int
        get() = getWppst()
        set(value) {
            wppst = value
        }

    /**
     * An empty string is cached when ps_cuv is absent, so the key is read at most once per
     * instance.
     */
    fun getCachedVersion(): String {
        if (cachedVersion == null) {
            cachedVersion = PrefsManager.factory.getInstance(context).getString("ps_cuv", "")
        }
        return cachedVersion!!
    }

    /**
     * Returns 0 when is_prnt_146 is absent; nothing in this class changes the cached count
     * afterwards.
     */
    fun getPrintCount(): Int {
        if (printCount == null) {
            printCount = PrefsManager.factory.getInstance(context).preferences.getInt("is_prnt_146", 0)
        }
        return printCount!!
    }

    /**
     * Reads ps_fdtn, the same key and cache that getFcmToken and fcmToken use, so those three
     * always agree.
     */
    fun getFirstDocName(): String {
        if (firstDocName == null) {
            firstDocName = PrefsManager.factory.getInstance(context).getString("ps_fdtn", "")
        }
        return firstDocName!!
    }

    fun getRdntp(): Int {
        if (rdntp == null) {
            rdntp = PrefsManager.factory.getInstance(context).preferences.getInt("pb_it_rdntp", 0)
        }
        return rdntp!!
    }

    /** Whether this install counts as a new user (pdb_is_nu, written by the purchase state). */
    fun isNewUser(): Boolean = PrefsManager.factory.getInstance(context).getBoolean("pdb_is_nu", false)

    /** Keeps [value] as the watermark new watermarks start from (watermark_data). */
    fun setWatermark(value: WatermarkData?) {
        // Caches the value before writing, so getWatermark returns it at once without parsing the
        // stored JSON.
        watermark = value
        PrefsManager.factory.getInstance(context).putString("watermark_data", WatermarkData.toJsonString(value))
    }

    /**
     * An absent or empty watermark_data leaves the cache null, so each call reads the preference
     * again until a watermark is stored.
     */
    fun getWatermark(): WatermarkData? {
        if (watermark == null) {
            val string = PrefsManager.factory.getInstance(context).getString("watermark_data", "")
            if (string.isNotEmpty()) {
                watermark = WatermarkData.fromJsonString(string)
            }
        }
        return watermark
    }

    fun getSradc(): Int {
        if (sradc == null) {
            sradc = PrefsManager.factory.getInstance(context).preferences.getInt("pi_sradc_146", 0)
        }
        return sradc!!
    }

    fun isEwecShown(): Boolean {
        if (ewecShown == null) {
            ewecShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_iewec_148", false)
        }
        return ewecShown!!
    }

    /**
     * Returns null while pi_tflc is absent and keeps the cache null, so the key is checked again
     * on every call until it is written.
     */
    fun getTflc(): Int? {
        if (tflc == null) {
            if (PrefsManager.factory.getInstance(context).preferences.contains("pi_tflc")) {
                tflc = PrefsManager.factory.getInstance(context).preferences.getInt("pi_tflc", 30)
            }
        }
        return tflc
    }

    /**
     * The trial's file limit (pi_tflc), null while none is set; whoever sets it also writes the
     * preference.
     */
    var trialFileLimit: Int?
        @JvmName("trialFileLimitOrNull") get() = getTflc()
        /**
         * The explicit JVM names keep this property's accessors from clashing with
         * getTrialFileLimit, which has the same signature as the default getter.
         */
        @JvmName("updateTrialFileLimit") set(value) {
            tflc = value
        }

    fun getTrialFileLimit(): Int? = getTflc()

    /**
     * Counts as clicked when no value is stored, and that value is cached for later calls.
     */
    fun isClickedCamera(): Boolean {
        if (clickedCamera == null) {
            clickedCamera = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_clicked_camera", true)
        }
        return clickedCamera!!
    }

    /**
     * Updates the public cache field and the preference together, so isClickedCamera needs no
     * reload.
     */
    fun setClickedCamera(value: Boolean) {
        clickedCamera = value
        PrefsManager.factory.getInstance(context).putBoolean("is_clicked_camera", value)
    }

    /**
     * Reports true when pi_acat is 1 and also when the key is missing, since 1 is then read; any
     * other stored number reports false.
     */
    fun isAppCategoryDefault(): Boolean {
        if (appCategory == null) {
            appCategory = PrefsManager.factory.getInstance(context).preferences.getInt("pi_acat", 1)
        }
        return appCategory!! == 1
    }

    /**
     * The FeedbackUi check wins first; otherwise only a stored -1 reports false, so the state 0 of
     * a device never tested still counts as available.
     */
    fun isOcrAvailable(context: Context): Boolean {
        if (FeedbackUi.isOcrSupported(context)) {
            return true
        }
        return getLocalOcrState() != -1
    }

    fun isBatchSkipCrop(): Boolean {
        if (batchSkipCrop == null) {
            batchSkipCrop = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_batch_skip_crop", false)
        }
        return batchSkipCrop ?: false
    }

    /**
     * Maps true to 1 and false to -1, the two states getLocalOcrState and isOcrAvailable compare
     * against; 0 stays reserved for "not yet tested".
     */
    fun setStateSupportLocalOcr(supported: Boolean) {
        localOcrState = if (supported) 1 else -1
        PrefsManager.factory.getInstance(context).putInt("state_support_local_ocr", localOcrState!!, false)
    }

    /**
     * Treated as available when pi_ca is absent; setOsCheckPassed-style setters do not exist for
     * this key here, so callers change it through cameraAvailableCache.
     */
    fun isCameraAvailable(): Boolean {
        if (cameraAvailable == null) {
            cameraAvailable = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pi_ca", true)
        }
        return cameraAvailable ?: true
    }

    /**
     * Once a type is stored, getIdCardFilterType reads it back and no longer computes the
     * purchase-based default.
     */
    fun setIdCardFilterType(type: FilterType) {
        idCardFilterType = type
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "filter_id_card_type", type.name)
    }

    fun isAfaFaDone(): Boolean {
        if (afaFaDone == null) {
            afaFaDone = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_ifafa", false)
        }
        return afaFaDone!!
    }

    /**
     * Like setIdCardFilterType, storing a type here stops getFilterType from computing its default
     * again.
     */
    fun setFilterType(filterType: FilterType) {
        this.filterType = filterType
        PrefsManager.putString2(PrefsManager.factory.getInstance(context), "filter_type", filterType.name)
    }

    /**
     * Defaults to passed when pb_if_os is absent; setOsCheckPassed replaces both cache and
     * preference.
     */
    fun isOsCheckPassed(): Boolean {
        if (osCheckPassed == null) {
            osCheckPassed = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_if_os", true)
        }
        return osCheckPassed!!
    }

    fun setAllFilesType(value: Int) {
        allFilesType = value
        PrefsManager.factory.getInstance(context).putInt("all_files_type", value, false)
    }

    /**
     * Writes with putBoolean, while most other flag setters here use putBoolean2; both update
     * is_rate_five and the cache together.
     */
    fun setRateFiveDone(done: Boolean) {
        rateFiveDone = done
        PrefsManager.putBoolean(PrefsManager.factory.getInstance(context), "is_rate_five", done)
    }

    fun isRateFiveDone(): Boolean {
        if (rateFiveDone == null) {
            rateFiveDone = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_rate_five", false)
        }
        return rateFiveDone!!
    }

    /**
     * Only ever marks the flag true; isAfaFaDone then returns true without reading pb_ifafa again.
     */
    fun setAfaFaDone() {
        afaFaDone = true
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_ifafa", true)
    }

    /**
     * isRateShown reports this same cached flag.
     */
    fun isRateFriendShown(): Boolean {
        if (rateFriendShown == null) {
            rateFriendShown = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "pb_ilr_fri", false)
        }
        return rateFriendShown!!
    }

    fun setOsCheckPassed(value: Boolean) {
        osCheckPassed = value
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(context), "pb_if_os", value)
    }

    /**
     * Defaults to keeping old files when is_keep_old_merge is absent; isReservedFlag2 answers
     * through this getter.
     */
    fun isKeepOldMerge(): Boolean {
        if (keepOldMerge == null) {
            keepOldMerge = com.facebook.appevents.l_2.c(PrefsManager.factory, context, "is_keep_old_merge", true)
        }
        return keepOldMerge!!
    }

    /** "pb_islsc" as its callers read and store it (null until read); no gate reads it. */
    var isPremiumUser: Boolean? = null

    /** Whether the storage permission was asked once ("pb_isrmp"), cached by its callers. */
    var reservedFlag26: Boolean? = null

    /** The action sheet's media-row flag ("pb_imptigs") under the name its switch handler uses. */
    var reservedFlag10: Boolean?
        get() = mediaRowFlag
        set(value) {
            mediaRowFlag = value
        }

    /** Whether the watermark tip was handled ("pb_isgtt"), cached by its callers. */
    var reservedFlag16: Boolean? = null

    /** Whether the filter tooltip was dismissed once ("pb_isdft_143"), cached by its dismiss listener. */
    @JvmField
    var reservedFlag7: Boolean? = null

    /** The same "pb_isgtt" cache, under the name the watermark dialog's action sets. */
    var noWaterMark: Boolean?
        get() = reservedFlag16
        set(value) {
            reservedFlag16 = value
        }

    /** Whether merged scans keep their originals: the merge dialog's scan mode reads this. */
    val isReservedFlag2: Boolean
        get() = isKeepOldMerge()

    /** Whether merged PDFs keep their originals ("pb_pmko"), cached by its callers. */
    var keepOldMergeCache: Boolean? = null

    /** The adjust-ask flag ("pb_is_sfaacc"), cached by its callers. */
    var isSfaacc: Boolean? = null

    /** Whether the capture guide was shown ("pb_isdd"), cached by its callers. */
    var lockReserved: Boolean? = null

    /** The cache behind [isWmtShown] ("pb_iswmt"). */
    var watermarkTipShownCache: Boolean?
        get() = wmtShown
        set(value) {
            wmtShown = value
        }

    /** The cache behind [isCameraAvailable] ("pi_ca"). */
    var cameraAvailableCache: Boolean?
        get() = cameraAvailable
        set(value) {
            cameraAvailable = value
        }

    /** A stored count ("pi7tsc") and flag ("pb_ic7tt"), cached by their callers. */
    var storedCount: Int? = null
    var storedFlag: Boolean? = null

    /** The cache behind [getFactor] ("pi_fact_148"). */
    var cachedFactor: Int?
        get() = factor
        set(value) {
            factor = value
        }

    /** The push token last stored ("ps_fdtn"). */
    @JvmName("storedFcmToken")
    fun getFcmToken(): String = getFirstDocName()

    /** The cache behind [getFcmToken]; whoever sets it also writes "ps_fdtn". */
    var fcmToken: String?
        get() = firstDocName
        set(value) {
            firstDocName = value
        }

    /** A changed push token is reported only when there is a purchase to report it with. */
    fun isTokenSyncEnabled(): Boolean = IapRepo.factory.getInstance(context).getSrfPurchaseToken().isNotEmpty()

    /** The splash opens the guide first while it has not been shown ("is_show_guide"). */
    fun needsOnboarding(): Boolean = isShowGuide()

    /** The splash opens the camera after the main screen when the user chose so. */
    fun isPromoEnabled(): Boolean = isStartWithCamera()

    /** Whether the rate prompt was already shown ("pb_ilr_fri"). */
    fun isRateShown(): Boolean = isRateFriendShown()

    /** The id-card type last picked in crop ("type_id_card_selected"), cached by its callers. */
    var typeIdCardSelected: Int? = null

    /** The cache behind [getGuideShownCount] ("guide_ss"), under the name the crop guide sets. */
    var guideFlags: Int?
        get() = guideShownCount
        set(value) {
            guideShownCount = value
        }

    /** Whether a watermark-free filter was granted ("pb_isnwfnt"), cached by its callers. */
    var cachedFlag: Boolean? = null

    /** Whether the document page's rate prompt was shown ("is_doc_page_show_rate"), cached by its callers. */
    var isDocPageShowRate: Boolean? = null

    /** The cache behind [isUpgradeGuideShown] ("pb_isupdeg"), under the name the edit guide sets. */
    var editGuideUpdated: Boolean?
        get() = upgradeGuideShown
        set(value) {
            upgradeGuideShown = value
        }

    /** The erase tool's colour ("ps_ersc"), cached by its callers. */
    var eraseColor: String? = null

    /** Whether word editing was used ("pb_isuwdet_148"), cached by its callers. */
    var isWordEditUsed: Boolean? = null

    /** [getOcrLanguageList] under the name the language dialog compares by. */
    fun getOcrLanguages(): ArrayList<OcrLanguage> = getOcrLanguageList()

    /** [setOcrLanguageList] under the name the language dialog saves by. */
    fun setOcrLanguages(value: ArrayList<OcrLanguage>) = setOcrLanguageList(value)

    /** [setOcrLanguageList] under the name the language screen saves by. */
    fun saveOcrLanguages(value: ArrayList<OcrLanguage>) = setOcrLanguageList(value)
}
