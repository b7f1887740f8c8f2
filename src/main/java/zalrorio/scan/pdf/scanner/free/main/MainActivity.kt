/*
 * Runs the app's main screen: it switches between a home fragment and a PDF files fragment,
 * manages the bottom banner and remove-ad button, and routes activity and permission results to
 * the fragments or to itself. Launch prompts go through runStartupChecks. These are a fullscreen
 * ad, subscribe pages, discount and promotion dialogs, a notification request, the consent form,
 * an upgrade dialog, a restore prompt and a file-list guide. A pass stops at the first step that
 * sets dialogHandled. Each prompt's close path calls dialogListener.onDialogClosed, which clears
 * that flag and starts the next pass, so prompts follow one another in a fixed order while pending
 * flags record which steps have had their turn.
 */
package zalrorio.scan.pdf.scanner.free.main

import adlog.AdEventHelper
import adunits.AdListener
import adunits.BannerAd
import adunits.FullAdCacheManager
import adunits.FullScreenAdCallback
import adunits.GuideFullAd
import adunits.HomeFullAd
import adunits.SplashAdHelper
import app.analytics.AnalyticsTracker as EventLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.appevents.l_2
import baseui.BaseActivity
import billing.BillingManager
import app.ai.AiDocumentStore
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.android.billingclient.api.n0_2
import common.FileHelper
import app.build.LocaleUtils
import app.compat.PermissionUtils
import app.dialog8.ReaderDialog
import app.fileutil.PrefsManager as SpUtils
import common.UniqueTime
import config.PromotionManager
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import consent.ConsentCallback
import consent.ConsentDismissListener
import consent.ConsentManager
import app.crypto.ResponseDecoder as ReportCipher
import device.DeviceUtils
import dialog.GoSettingsDialog
import loading.LoadingDialog
import app.dialog5.ProgressDialog
import dialog.StoragePermissionDialog
import fileimport.ImportState
import gdpr.GdprHelper
import prefs.AppPreferences as GuideManager
import helper.AppUtils
import helper.DiscountDialogHelper
import app.compat.NotificationPermissions as NotificationPermission
import app.compat.PermissionUtils as StorageAccess
import helper.UpgradeNotifier
import app.compat.clickWithDebounce
import app.home.HomeFragment
import homewatcher.HomeWatcher
import homewatcher.HomeWatcherReceiver
import iaplistener.IapListener as PurchaseListener
import iaperror.IapException
import java.io.File
import java.net.URLEncoder
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AdLog
import ai.folder.AiDocument as Document
import monitor.FileMonitors
import notify.NotifyPermissionDialog
import notify.NotifyResultDialog
import org.json.JSONObject
import paywall.PaywallLauncher
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AppOpenAdManager
import zalrorio.scan.pdf.scanner.free.guide.FileListGuideView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanDSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanESubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanFDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanGDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks as DebugConfig
import popup.ExitRateDialog
import popup.FeedbackDialog
import prefs.AppPreferences
import app.filedata.FileDataRepo as DocumentManager
import app.restore.FailAskDialog
import app.restore.RestoreRepo
import state.AppState
import tracking.ErrorTracker
import upgrade.UpgradeConfigManager
import upgrade.UpgradeHelper
import upgradecore.ErrorReporter
import upgradecore.UpdateResult
import upgradecore.UpgradePrefs
import updateinfo.UpdateInfo
import watcher.FileWatcher
import watcher.MediaObserver

class MainActivity : BaseActivity(), HomeWatcher.OnHomePressedListener {

    /**
     * The bottom tab views are bound in initView, and switchTab tints them, so switchTab must not
     * run before initView has set them.
     */
    lateinit var tabFileListView: View
    lateinit var tabPDFFilesView: View
    lateinit var tabLLRemoveAd: View
    lateinit var tabFileIconIV: AppCompatImageView
    lateinit var tabFileTextTV: AppCompatTextView
    lateinit var tabPDFFilesIconIV: AppCompatImageView
    lateinit var tabPDFFilesTextTV: AppCompatTextView
    /**
     * The red dot on the files tab is made visible in initView for early first-run installs and
     * hidden whenever switchTab shows tab 2.
     */
    lateinit var tabFileDotRed: View

    /**
     * This is found in runStartupChecks when the guide first shows. While it is visible,
     * onBackPressed dismisses it instead of leaving the screen.
     */
    var fileListGuideView: FileListGuideView? = null

    /**
     * This is true while a launch prompt, an ad or a started page owns the screen. Every later
     * step of runStartupChecks is skipped while it is set, and dialogListener clears it when a
     * prompt closes.
     */
    var dialogHandled = false

    /** Whether the storage space sheet is up; its listener clears it. */
    var isStorageSheetShowing = false

    /**
     * This is set when the all-files settings page returns with storage state 2 (request 236), so
     * the next runStartupChecks pass skips the restore prompt. The end of every pass resets it.
     */
    var mSkipQuickScanDialog = false

    /**
     * This is read from the launch intent's rb_isfi extra. While it is set, a launch does not
     * count as new, and tryOpenFileFlow may open the imported file. loadPDFFile clears it.
     */
    var fromFileImport = false

    /**
     * This is read from the launch intent and saved state next to fromFileImport. It picks the
     * PDF2ImgLoadActivity path in loadPDFFile and makes tryOpenFileFlow open without checking the
     * import path.
     */
    var fromTools = false

    /**
     * This is set when a fullscreen ad has shown. The next onResume then clears the ad listeners,
     * frees the screen and runs pendingAction, instead of running a full startup pass. It is saved
     * under rs_ias.
     */
    var pendingResume = false

    /**
     * This holds work put off until a shown ad closes. onNewIntent stores a reopen of the imported
     * file here, and onResume runs it and then clears it.
     */
    var pendingAction: Runnable? = null

    /** Set while a shown ad is up; it resumes the launch dialogs once run. */
    var pendingListener: Listener? = null

    /** Ends the current launch dialog; [runChecks] says whether the startup checks run again. */
    fun updateState(runChecks: Boolean) = dialogListener.onDialogClosed(runChecks)

    /** Resumes the launch dialogs of [activity] when run. */
    class Listener(val activity: MainActivity) : Runnable {
        // onDialogClosed runs with its defaults, so the startup checks run again with isAsClose
        // false.
        override fun run() = activity.dialogListener.onDialogClosed()
    }

    /**
     * loadPDFFile dismisses this only while the files tab is current.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * This is set when the consent form has loaded. runStartupChecks clears it before showing the
     * form, so a later pass does not show the form a second time.
     */
    var forwardResult = false

    /**
     * This stamp from nextUniqueTime is handed to PDF2ImgLoadActivity as taskId and kept across
     * recreation under rs_tsk_id.
     */
    var taskId: Long = 0

    /**
     * This is read only by getPageSource, which returns merge3 while it is set and an empty source
     * otherwise.
     */
    var isMerge = false

    /**
     * Both dialogs are built on first need and reused afterwards. refuseGalleryDialog and
     * settingGalleryDialog read and write these same two fields.
     */
    var storagePermissionDialog: StoragePermissionDialog? = null
    var storageRationaleDialog: GoSettingsDialog? = null

    /**
     * dismissTempDialog dismisses this and drops it when the all-files settings page returns with
     * request 236.
     */
    var tempDialog: ProgressDialog? = null

    /**
     * This is the restore prompt shown by runStartupChecks. A later pass that finds it showing
     * counts the step as handled instead of building a second one. onAllFilesAccessGranted
     * dismisses it and drops it.
     */
    var adDialog: FailAskDialog? = null

    /**
     * switchTab finds this by tag ONE or creates it. Activity results, permission results and back
     * presses are routed to it once it exists.
     */
    var homeFragment: HomeFragment? = null

    /**
     * switchTab finds this by tag TWO or creates it. Tab taps, loadPDFFile and back presses use it
     * only when it is set.
     */
    var filesFragment: PDFFilesFragment? = null

    /**
     * This gates the upgrade step of runStartupChecks: the step runs only while this is true and
     * clears it. Dismissing the upgrade dialog also clears it.
     */
    var mHasHomeOnCreateAd = false

    /**
     * The upgrade helper is attached in initData and detached in onDestroy. After a dismiss, a
     * failed update or a completed update, it loads the app-open ad again.
     */
    val adListener = object : UpgradeHelper() {
        override fun onUpdateAvailable(info: UpdateInfo?) {
            UpgradeNotifier().show(this@MainActivity)
        }

        override fun onUpgradeDialogDismiss(activity: Activity, accepted: Boolean) {
            super.onUpgradeDialogDismiss(activity, accepted)
            mHasHomeOnCreateAd = false
            AppOpenAdManager.getInstance(this@MainActivity).loadAd()
        }

        override fun onUpdateFailed() {
            AppOpenAdManager.getInstance(this@MainActivity).loadAd()
        }

        override fun onUpdateCompleted() {
            // The helper's context can be null, and the completed flag is stored only when it is
            // set. The toast and the ad load happen either way.
            val ctx = context
            if (ctx != null) {
                UpgradePrefs.getInstance(ctx).setUpdateCompleted(true)
            }
            Toast.makeText(this@MainActivity, getString(R.text.main_update_completed), Toast.LENGTH_SHORT).show()
            AppOpenAdManager.getInstance(this@MainActivity).loadAd()
        }

        // Before the upgrade dialog, this may ask for notification permission with code 237. In
        // that case onRequestPermissionsResult shows the upgrade for 237 once the answer comes
        // back. Without a request, the base dialog shows now.
        override fun onShowUpgrade(activity: Activity, type: UpdateResult?) {
            val host = this@MainActivity
            val requested = try {
                if (!isNotificationGranted(host)) {
                    val count = AppPreferences.getInstance(host).getNotifyRequestCount()
                    val sdk = Build.VERSION.SDK_INT
                    // Ask again only while the user has not permanently declined.
                    val shouldRequest = if (sdk >= 33) {
                        // From the second stored request on, it asks only when
                        // shouldShowRequestPermissionRationale is false for every permission. For
                        // example, a count of 0 or 1 asks at once, while a count of 2 with any
                        // rationale pending does not ask.
                        if (count >= 2) {
                            NotificationPermission.permissions.none {
                                ActivityCompat.shouldShowRequestPermissionRationale(host, it)
                            }
                        } else {
                            true
                        }
                    } else {
                        false
                    }
                    if (shouldRequest) {
                        // The count is raised before the request, so the next call already sees
                        // the new total.
                        AppPreferences.getInstance(host).setNotifyRequestCount(count + 1)
                        if (sdk >= 33) {
                            ActivityCompat.requestPermissions(host, NotificationPermission.permissions, 237)
                        }
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } catch (e: Exception) {
                // Any failure counts as no request, so the base upgrade dialog still shows below.
                ErrorTracker.log(e, "maricafra")
                false
            }
            if (!requested) {
                super.onShowUpgrade(activity, type)
                // App-open ads are turned off 300 ms after the base upgrade dialog is shown.
                Handler().postDelayed({
                    AppOpenAdManager.getInstance(host).isAppOpenAdEnabled = false
                }, 300L)
            } else {
                // The screen is marked busy, so runStartupChecks waits until the 237 answer
                // arrives.
                host.dialogHandled = true
                AppOpenAdManager.getInstance(host).isAppOpenAdEnabled = false
            }
        }
    }

    /**
     * Both views are looked up on first use, which has to come after the layout is set.
     */
    private val bottomLayoutLazy by lazy { findViewById<Group>(R.id.group_bottom_layout) }
    private val llBottomAdLayout by lazy { findViewById<LinearLayout>(R.id.ll_bottom_ad_layout) }

    /**
     * A value of 1 is the home tab and 2 is the files tab. It starts at 1, and only switchTab
     * assigns it.
     */
    var currentTab = 1

    /** The files screen's mode: the tab it shows (see [Mode]). */
    val mode: Int
        get() = currentTab

    /** Set while the files tab's permission prompt (a dialog or request) is in progress. */
    var handlingPermission = false

    /** The files tab's all-files permission dialog. */
    var filesPermissionDialog: ReaderDialog? = null

    /** The dialog shown when the gallery permission was refused (it asks again, code 234). */
    var refuseGalleryDialog: StoragePermissionDialog?
        get() = storagePermissionDialog
        set(value) { storagePermissionDialog = value }

    /** The dialog that leads to the settings when the gallery permission is denied for good. */
    var settingGalleryDialog: GoSettingsDialog?
        get() = storageRationaleDialog
        set(value) { storageRationaleDialog = value }

    /** Cleared by a delayed task once a launch prompt has had its turn. */
    var promptShown = false

    /** Cleared by a delayed task once a pending launch step has run. */
    var isPending = false

    /** The pager of the main screen's pages, when one is attached. */
    var mViewPager: androidx.viewpager2.widget.ViewPager2? = null

    /** Moves a pager of the main screen to a page. */
    object Navigator {
        /** Shows page [index] of [pager]; the function flags say which function tabs are picked. */
        fun switchTo(pager: androidx.viewpager2.widget.ViewPager2?, isFunctionFilesSelected: Boolean, isFunctionSelected: Boolean, index: Int) {
            // The pager moves without animation, and only when neither function flag is set. A
            // null pager is ignored.
            if (!isFunctionFilesSelected && !isFunctionSelected) pager?.setCurrentItem(index, false)
        }
    }

    /** The tabs as [currentTab] holds them. */
    object Tab {
        const val ONE = 1
        const val TWO = 2
    }

    /** The modes as [mode] gives them: the tab shown. */
    object Mode {
        const val ONE = Tab.ONE
        const val TWO = Tab.TWO
    }

    /**
     * This guards the launch prompt steps: first the subscribe page or discount dialog, then the
     * notification prompt. onNewIntent sets it again for a file import.
     */
    var mLaunchPromptsPending = true

    /**
     * showFullscreenAd clears this on every call, so the launch ad is tried once. It comes back
     * only through onNewIntent for an import or through restored state under rs_isirsa.
     */
    var mSplashAdCheckPending = true

    /**
     * This is cleared at the end of a pass in which nothing took the screen. The first three
     * promotion kinds in handlePromotions need it, but the version-change promotion does not.
     */
    var mPromotionsCheck = true

    /**
     * This is true while the first-open camera step may still run. A launch prompt that takes the
     * screen clears it, and it is saved under rs_isoca.
     */
    var mOpenCameraPending = true

    /**
     * tryOpenFileFlow clears this on each of its paths, so the imported-file step runs once until
     * onNewIntent sets it again.
     */
    var mFileFlowReviewCheckPending = true

    /**
     * This polls on the main looper every 500 ms after the settings page is opened. Message 123
     * waits for storage permission and 144 waits for storage state 2; then start relaunches this
     * screen. Results 235 and 236 remove all pending messages.
     */
    val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                123 -> {
                    if (StorageAccess.hasStoragePermission(this@MainActivity)) {
                        start(this@MainActivity)
                    } else {
                        sendEmptyMessageDelayed(123, 500L)
                    }
                }
                144 -> {
                    if (StorageAccess.getStorageState(this@MainActivity) == 2) {
                        start(this@MainActivity)
                    } else {
                        sendEmptyMessageDelayed(144, 500L)
                    }
                }
            }
        }
    }

    /**
     * After a purchase or a restore, it empties the banner container, hides the remove-ad button
     * and destroys the banner ad. A failure or a cancel leaves the screen unchanged.
     */
    val billingListener = object : PurchaseListener {
        override fun onPurchased(tag: String) {
            llBottomAdLayout.removeAllViews()
            tabLLRemoveAd.visibility = View.GONE
            BannerAd.getInstance(this@MainActivity).destroy(this@MainActivity)
        }

        override fun onRestored() {
            llBottomAdLayout.removeAllViews()
            tabLLRemoveAd.visibility = View.GONE
            BannerAd.getInstance(this@MainActivity).destroy(this@MainActivity)
        }

        override fun onFailed(iapException: IapException) {
        }

        override fun onCancelled() {}
    }

    /**
     * This holds the home-key receiver. onCreate registers it and onDestroy unregisters it, each
     * only when the holder's context is set.
     */
    val receiverHolder = HomeWatcher(this)

    /**
     * Prompts hand the screen back through this one path. It clears dialogHandled and, when
     * runChecks is true, starts another runStartupChecks pass with isAsClose. With runChecks false
     * the screen is only freed.
     */
    val dialogListener: DialogListener = object : DialogListener {
        override fun onDialogClosed(runChecks: Boolean, isAsClose: Boolean) {
            dialogHandled = false
            if (runChecks) {
                runStartupChecks(isAsClose)
            }
        }
    }

    // Returns true when every notification permission is granted, always true below Android 13.
    private fun isNotificationGranted(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= 33) {
            for (permission in NotificationPermission.permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    // Returns the current time in milliseconds, strictly increasing across calls.
    private fun nextUniqueTime(): Long {
        // UniqueTime.last is shared by every caller, so two calls in the same millisecond still
        // return different values.
        var now = System.currentTimeMillis()
        val last = UniqueTime.last
        if (now > last) {
            UniqueTime.last = now
        } else {
            // For example, if last is 1000 and the clock reads 1000, the result is 1001; a clock
            // reading of 1005 would be returned as is and stored.
            now = last + 1L
            UniqueTime.last = now
        }
        return now
    }

    /**
     * Called after all-files access is granted: it closes the restore prompt, reloads the record
     * from file, drops its restore info and pending record, then resumes the launch prompts.
     */
    suspend fun onAllFilesAccessGranted() {
        if (adDialog?.isShowing == true) {
            adDialog?.dismiss()
        }
        adDialog = null
        RestoreRepo.getInstance().loadRecordFromFile(this)
        val manager = RestoreRepo.getInstance()
        // If clearing fails, the error is logged and the prompts still resume.
        try {
            manager.restoreInfo = null
            manager.pendingRecord = null
        } catch (e: Exception) {
            ErrorTracker.log(e, "crrdrm")
        }
        // onDialogClosed changes flags and may show dialogs, so it is switched to the main thread.
        withContext(Dispatchers.Main) {
            dialogListener.onDialogClosed()
        }
    }

    /**
     * This logs funnel and home events, raises the home open count and registers the purchase
     * listener. It then reads any pending restore record in the background, starts the consent
     * request, attaches the upgrade helper and makes sure the files directory exists.
     */
    override fun initData() {
        // A user counts as in the new scan funnel with at most one scan and a root folder that is
        // either empty or holds a single AI document.
        val isNewScanFunnel = DocumentManager.getInstance(this).scanCount <= 1 &&
            (DocumentManager.getInstance(this).rootFolder.isEmpty ||
                DocumentManager.getInstance(this).rootFolder.hasSingleAiDocument(this))
        if (isNewScanFunnel) {
            EventLogger.log("funnel_scan_new", "funnel_scan_new_home_show")
        }

        val msgNew = if (AppPreferences.getInstance(this).isNewUser()) "new" else "old"
        if (AppPreferences.getInstance(this).isNewUser()) {
            AppUtils.logNewUserEvent(this, "new_home_oncreate", "new_sub_home_oncreate")
        }
        EventLogger.log("homepage", "home_oncreate_$msgNew")

        // The count goes up on each run. runStartupChecks reads it for the second- or third-open
        // subscribe page, onBackPressed compares it with the exit threshold, and
        // onRestoreInstanceState lowers it by one.
        val homeOpenCount = AppPreferences.getInstance(this).getHomeOpenCount()
        AppPreferences.getInstance(this).setHomeOpenCount(homeOpenCount + 1)

        // onDestroy removes this listener again.
        BillingManager.getInstance(this).addPurchaseListener(billingListener)

        // A scan the app was closed in waits on disk; once it is read, the start prompts offer it.
        launch(Dispatchers.IO) {
            RestoreRepo.getInstance().loadRecordIfMissing(this@MainActivity)
            // The prompts resume only when a backup is found. Without one, they wait for their
            // next trigger such as onResume.
            if (RestoreRepo.getInstance().hasPendingBackup(this@MainActivity)) {
                withContext(Dispatchers.Main) { dialogListener.onDialogClosed() }
            }
        }

        // These callbacks set forwardResult so runStartupChecks knows whether a loaded form is
        // waiting to be shown. After an error or obtained consent, the manager's fields and its
        // singleton are cleared.
        ConsentManager.getInstance().requestConsent(this, object : ConsentCallback {
            override fun onShowForm() {
                forwardResult = false
                AppOpenAdManager.getInstance(this@MainActivity).isWaitingConsent = false
            }

            // A loaded form is not shown here; the next startup pass that finds the screen free
            // shows it.
            override fun onFormLoaded() {
                forwardResult = true
                io.flutter.view.e_2.c = GdprHelper.getConsentState(this@MainActivity)
            }

            override fun onError(message: String?) {
                forwardResult = false
                val manager = ConsentManager.getInstance()
                manager.consentInformation = null
                manager.consentForm = null
                manager.callback = null
                ConsentManager.instance = null
            }

            // After consent is obtained, the consent state is stored, the manager is reset and the
            // startup checks run again.
            override fun onConsentObtained(status: Int) {
                io.flutter.view.e_2.c = GdprHelper.getConsentState(this@MainActivity)
                forwardResult = false
                val manager = ConsentManager.getInstance()
                manager.consentInformation = null
                manager.consentForm = null
                manager.callback = null
                ConsentManager.instance = null
                dialogListener.onDialogClosed()
                AppOpenAdManager.getInstance(this@MainActivity).isWaitingConsent = true
            }
        })
        adListener.attach(this)
        // This makes sure the app's private files directory is in place.
        val file = File("$filesDir")
        FileHelper.prepareDir(file)
    }

    /**
     * The document goes to the home fragment; nothing happens while that fragment does not exist
     * yet.
     */
    fun onOpenDocument(document: Document) {
        homeFragment?.openDocument(this, aiDocument = document)
    }

    /**
     * This binds the tab views, shows the starting tab, wires the tab taps and the remove-ad
     * button, then sets up the banner.
     */
    override fun initView() {
        setStatusBarColor(Color.parseColor("#E9EBF0"), true)

        tabFileListView = findViewById(R.id.ll_tab_file)
        tabPDFFilesView = findViewById(R.id.ll_tab_pdf_files)
        tabLLRemoveAd = findViewById(R.id.ll_remove_ad)
        tabFileIconIV = findViewById(R.id.iv_tab_file)
        tabFileTextTV = findViewById(R.id.tv_tab_file)
        tabPDFFilesIconIV = findViewById(R.id.iv_tab_pdf_files)
        tabPDFFilesTextTV = findViewById(R.id.tv_tab_pdf_files)
        tabFileDotRed = findViewById(R.id.iv_files_dot_red)

        val prefs = AppPreferences.getInstance(this)
        // The cached first-run flag is filled on first use; later reads come from the cache.
        if (prefs.isFirstRunCache == null) {
            prefs.isFirstRunCache = l_2.c(SpUtils.Companion, prefs.context, "pb_isfrt", true)
        }
        val isFirstRun: Boolean = prefs.isFirstRunCache!!
        // The dot shows on a first run while install days are under 26. An unknown day count is
        // taken as 26, which hides it; 3 days shows it.
        val showFileDotRed = isFirstRun &&
            (AppPreferences.getInstance(this).getInstallDays() ?: 26L) < 26L

        tabFileDotRed.visibility = if (showFileDotRed) View.VISIBLE else View.GONE

        if (LocaleUtils.isSpecialLocale(this)) {
            findViewById<AppCompatTextView>(R.id.tv_remove_ad).text = getString(R.text.main_remove_ad_short)
        }

        // force is needed because currentTab already holds this tab, and switchTab would otherwise
        // return at once.
        switchTab(currentTab, true)

        tabFileListView.setOnClickListener {
            switchTab(1, false)
        }
        tabPDFFilesView.setOnClickListener {
            // Tapping the files tab while it is current reloads its list instead of switching.
            if (currentTab == 2) {
                filesFragment?.refreshFiles()
            } else {
                switchTab(2, false)
            }
        }

        tabLLRemoveAd.clickWithDebounce {
            EventLogger.log("home", "home_remove_click")
            PaywallLauncher.start(this@MainActivity, 5, "removeads_home")
        }

        // Visibility is decided here from VIP status and the remote switch. billingListener hides
        // the button after a purchase or a restore.
        updateRemoveAdVisibility()

        initBottomAdView()
    }

    /**
     * This only records the home key in AppState; this screen does not read that flag.
     */
    override fun onHomePressed() {
        AppState.homeKeyPressed = true
    }

    override fun getPageSource(): String {
        return if (isMerge) {
            "merge3"
        } else ""
    }

    fun dismissTempDialog() {
        if (tempDialog?.isShowing == true) {
            tempDialog?.dismiss()
        }
        tempDialog = null
    }

    /**
     * This hides the whole bottom group and the remove-ad button; the banner container's own
     * visibility is left as it was.
     */
    fun hideRemoveAdBanner() {
        bottomLayoutLazy.visibility = View.GONE
        tabLLRemoveAd.visibility = View.GONE
    }

    /**
     * Shows the home banner when remote config allows it. It is called from initView and again on
     * every new intent.
     */
    fun initBottomAdView() {
        BannerAd.getInstance(this)
        AdLog.d("", "")
        val config = RemoteConfig.getInstance()
        val shouldShowBanner = if (!config.isBannerDisabled(this)) {
            AdLog.d("", "")
            // The banner stays off until the build is at least 720 minutes old.
            val buildAged = try {
                val buildTime = resources.getInteger(R.integer.flutter_need_build_time)
                // Both values are in minutes since the epoch. For example, a build 700 minutes old
                // gives 700, under 720, so no banner. If the resource cannot be read, the build
                // counts as aged.
                System.currentTimeMillis() / 60000 - buildTime >= 720L
            } catch (e: Exception) {
                ErrorTracker.log(e, "")
                true
            }
            if (buildAged) {
                // Any switch value other than the string 0 allows the banner.
                config.bannerSwitch != "0"
            } else {
                false
            }
        } else {
            false
        }
        if (shouldShowBanner) {
            BannerAd.getInstance(this).setListener(object : AdListener() {
                // A failed load hides the container that was made visible before the ad arrived.
                override fun onAdFailed() {
                    llBottomAdLayout.visibility = View.GONE
                }

                override fun onAdLoaded(shown: Boolean) {
                    if (shown) {
                        EventLogger.log("ad_banner", "ad_banner_show_home")
                        llBottomAdLayout.visibility = View.VISIBLE
                    }
                }
            })
            BannerAd.getInstance(this).show(this, llBottomAdLayout)
            // The container shows before the ad has loaded, and onAdFailed hides it again.
            llBottomAdLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Opens a file that came in from an import. From tools, it starts the image-load page with a
     * new taskId and moves to the home tab. Otherwise, it starts the reader and moves to the files
     * tab. The tab changes only when no prompt owns the screen.
     */
    fun loadPDFFile(isAsClose: Boolean) {
        // The restore record is read in the background without waiting for it; the rest runs at
        // once.
        launch(Dispatchers.IO) {
            RestoreRepo.getInstance().loadRecordIfMissing(this@MainActivity)
        }
        if (fromTools) {
            // Clearing fromFileImport keeps a later tryOpenFileFlow from opening the same file
            // again.
            fromFileImport = false
            taskId = nextUniqueTime()
            // The loading dialog is closed only when the files tab is current; on the home tab it
            // stays.
            if (loadingDialog?.isShowing == true && currentTab == 2) {
                loadingDialog?.dismiss()
            }
            filesFragment?.refreshFiles()
            if (!dialogHandled) {
                switchTab(1, false)
            }
            val intent = Intent(this, PDF2ImgLoadActivity::class.java)
            intent.putExtra("isFromMain", true)
            intent.putExtra("taskId", taskId)
            intent.putExtra("isAsClose", isAsClose)
            intent.putExtra("isFromTools", false)
            intent.putExtra("", "")
            startActivityForResult(intent, 1210)
        } else {
            fromFileImport = false
            if (loadingDialog?.isShowing == true && currentTab == 2) {
                loadingDialog?.dismiss()
            }
            filesFragment?.refreshFiles()
            if (!dialogHandled) {
                switchTab(2, false)
            }
            val isFromWeChat: Boolean? = false
            val intent = Intent(this, PDFReaderActivity::class.java)
            intent.putExtra("ac", isAsClose)
            intent.putExtra("es_fios", true)
            intent.putExtra("es_ope", false)
            intent.putExtra("es_erf", false)
            intent.putExtra("es_fiwe", isFromWeChat)
            startActivityForResult(intent, Activity.RESULT_OK)
        }
    }

    /**
     * Checks four promotion kinds in order: first promotion, second promotion, kind 1, then a
     * version change with kind 16. It returns true at the first that applies. With dialogInited
     * false it only tells whether one would show; with true it shows it and records that it was
     * shown. Dismissal frees the screen without rerunning the checks.
     */
    fun handlePromotions(dialogInited: Boolean): Boolean {
        val dismissListener = object : PromotionManager.DismissListener() {
            override fun onDismissed() {
                dialogListener.onDialogClosed(false)
            }
        }
        if (mPromotionsCheck) {
            // This needs the first-promotion flag still pending, a first promotion on hand and
            // promotions not turned off in app preferences.
            if (AppPreferences.getInstance(this).isFirstPromotionPending() &&
                PromotionManager.getInstance(this).hasFirstPromotion() &&
                !AppPreferences.getInstance(applicationContext).isPromotionDisabled()
            ) {
                if (dialogInited) {
                    PromotionManager.getInstance(this).show(this, dismissListener)
                    PromotionManager.getInstance(this).setLastShowTime(nextUniqueTime())
                    AppPreferences.getInstance(this).setFirstPromotionPending(false)
                }
                return true
            }
        }

        // After it is shown, the second promotion is marked as no longer pending, so this branch
        // does not fire for it again.
        if (mPromotionsCheck && PromotionManager.getInstance(this).hasSecondPromotion()) {
            if (dialogInited) {
                PromotionManager.getInstance(this).show(this, dismissListener)
                PromotionManager.getInstance(this).setLastShowTime(nextUniqueTime())
                PromotionManager.getInstance(this).setSecondPromotionPending(false)
            }
            return true
        }

        // Kind 1 is checked with canShow again right before showing and is marked shown with
        // markShown.
        if (mPromotionsCheck && PromotionManager.getInstance(this).canShow(1)) {
            if (dialogInited) {
                val publishPromotion = PromotionManager.getInstance(this)
                if (publishPromotion.canShow(1)) {
                    publishPromotion.show(this, dismissListener)
                    publishPromotion.markShown(1)
                }
            }
            return true
        }

        // This step does not check mPromotionsCheck. It applies when the promotion version differs
        // from the last recorded one and canShow(16) allows it.
        val lastVersion = AppPreferences.getInstance(this).getLastPromotionVersion()
        if (lastVersion != PromotionManager.getInstance(this).getVersion() &&
            PromotionManager.getInstance(this).canShow(16)
        ) {
            if (dialogInited) {
                var shown = false
                val verifyPublish = PromotionManager.getInstance(this)
                if (verifyPublish.canShow(16)) {
                    verifyPublish.show(this, dismissListener)
                    verifyPublish.markShown(16)
                    shown = true
                }
                // Only this branch sets dialogHandled inside the method; it becomes false when
                // canShow(16) refused at show time.
                dialogHandled = shown
            }
            return true
        }
        return false
    }

    /**
     * Returns true when it hands an imported file to loadPDFFile. From tools it opens at once;
     * otherwise it needs a file path or a content URI and, if the import requires it, storage
     * permission. Without those, it shows the files tab. Every path clears
     * mFileFlowReviewCheckPending.
     */
    fun tryOpenFileFlow(isAsClose: Boolean): Boolean {
        if (fromFileImport) {
            if (fromTools) {
                mFileFlowReviewCheckPending = false
                loadPDFFile(isAsClose)
                return true
            }
            // For example, a content URI with needsPermission false opens at once, while a plain
            // path that needs permission waits until permission is granted.
            if ((ImportState.filePath.isNotEmpty() || ImportState.isContentUri) &&
                (!ImportState.needsPermission || StorageAccess.hasStoragePermission(this))
            ) {
                mFileFlowReviewCheckPending = false
                loadPDFFile(isAsClose)
                return true
            }
            mFileFlowReviewCheckPending = false
            if (!fromTools) {
                switchTab(2, false)
            }
        } else {
            mFileFlowReviewCheckPending = false
        }
        return false
    }

    /**
     * Marks the subscription as reported in the cache and in preferences first. Then, on a
     * background thread, it posts the package name, subscription id, purchase token, language and
     * FCM token. Nothing is sent if any of the five is null or empty, and the reported flag stays
     * set either way.
     */
    fun reportSubscription() {
        val prefs = AppPreferences.getInstance(this)
        // The flag is written before the thread starts, so a second call right after also finds it
        // set.
        prefs.isReportedCache = true
        SpUtils.getInstance(prefs.context).putBoolean("pb_irr", true)
        thread {
            try {
                val packageName = this@MainActivity.packageName
                val subscriptionId = BillingManager.getInstance(this@MainActivity).getSubscriptionId()
                val token = BillingManager.getInstance(this@MainActivity).getPurchaseToken()
                val lang = AppUtils.getLanguage(this@MainActivity)
                val fcmToken = AppPreferences.getInstance(this@MainActivity).getFcmToken()
                val values = arrayOf(packageName, subscriptionId, token, lang, fcmToken)
                // All five values must be non-null and non-empty; one empty token stops the post.
                if (values.all { !it.isNullOrEmpty() }) {
                    val map = mapOf(
                        "packageName" to packageName,
                        "subscriptionId" to subscriptionId,
                        "token" to token,
                        "lang" to lang,
                        "fcmToken" to fcmToken
                    )
                    val context: Context = this@MainActivity
                    val json = JSONObject(map)
                    // The body is a form with pkg, a modetype of 1 and data. The JSON is encrypted
                    // before it is URL-encoded.
                    val content = "pkg=" + URLEncoder.encode(context.packageName) + "&modetype=" +
                        URLEncoder.encode("1") + "&data=" +
                        URLEncoder.encode(ReportCipher.encrypt(context, json.toString()))
                    io.flutter.view.e_2.b("REPORT_SERVER request map: " + map.keys)
                    io.flutter.view.e_2.b("REPORT_SERVER request content: $content")
                    val activity: Activity = this@MainActivity
                    val result = app.misc.MiscUtils.httpPost(
                        activity.applicationContext,
                        "https://api.example/api/v1/subscription/report",
                        content
                    )
                    io.flutter.view.e_2.b("REPORT_SERVER result content: " + ReportCipher.decrypt(activity, result))
                }
            } catch (e: Exception) {
                ErrorTracker.log(e, "masrdba")
            }
        }
    }

    /**
     * Walks the launch steps in order, each skipped while dialogHandled is set. The steps are:
     * fullscreen ad, subscribe or discount, notification, first-open camera, imported file,
     * consent form, upgrade dialog, restore prompt, file-list guide, then promotions. A step that
     * shows something sets dialogHandled, and its close path reruns this method. isAsClose reaches
     * the file flow.
     */
    fun runStartupChecks(isAsClose: Boolean) {
        // Returns when the ad starts. The ad's finish callback or the following onResume carries
        // the checks on.
        if (mSplashAdCheckPending && !dialogHandled && showFullscreenAd(true)) {
            return
        }

        if (mLaunchPromptsPending && !dialogHandled) {
            RemoteConfig.getInstance()
            val hasPendingScan = RestoreRepo.getInstance().hasPendingBackup(this)
            // A file import never counts as a new launch here.
            val isNewLaunch = AppPreferences.getInstance(this).isFirstOpen() && !fromFileImport
            val billing = BillingManager.getInstance(this)
            val now = nextUniqueTime()
            // Eight hours after the first open, while the subscribe page has not been shown.
            val subCountReady = if (now - AppPreferences.getInstance(this).getFirstOpenTime() >= 28800000L) {
                // The cached show count is filled from preferences on first read.
                if (billing.subShowCountCache == null) {
                    billing.subShowCountCache =
                        SpUtils.getInstance(billing.context).preferences.getInt("pi_sp_smc", 0)
                }
                // For example, 9 hours after the first open with nothing shown gives true; at 7
                // hours, or with a count of 1, it gives false.
                billing.subShowCountCache!! < 1
            } else {
                false
            }
            if (billing.subShowTimeCache == null) {
                billing.subShowTimeCache = SpUtils.getInstance(billing.context).preferences.getLong("pl_sp_t", 0L)
            }
            val lastSubShowTime: Long = billing.subShowTimeCache!!
            // A week since the subscribe page was last shown.
            val weekPassed = if (lastSubShowTime != 0L) {
                // A stored time of 0 means never shown and does not count. For example, a page
                // last shown 8 days ago gives 691,200,000 ms, which passes 604,800,000.
                nextUniqueTime() - lastSubShowTime >= 604800000L
            } else {
                false
            }
            val timeToShow = subCountReady || weekPassed
            // Unknown install days count as 0, so the second-launch page needs at least 14 known
            // days.
            val longInstall = (AppPreferences.getInstance(this).getInstallDays() ?: 0L) >= 14L
            val openCount = AppPreferences.getInstance(this).getHomeOpenCount()
            // Only a home open count of exactly 2 or 3 qualifies.
            val secondOrThirdOpen = openCount == 2 || openCount == 3
            val secondLaunchSub = if (longInstall && secondOrThirdOpen) {
                val config = RemoteConfig.getInstance()
                DebugConfig.getInstance(this)
                // This also needs the remote switch at the string 1 and the cached one-time flag
                // still true; setSecondLaunchSub(false) uses it up.
                if (config.secondLaunchSubSwitch == "1") {
                    if (billing.secondLaunchSubCache == null) {
                        billing.secondLaunchSubCache = l_2.c(SpUtils.Companion, billing.context, "pb_il_shs", true)
                    }
                    billing.secondLaunchSubCache!!
                } else {
                    false
                }
            } else {
                false
            }
            val isVip = billing.isVip(RemoteConfig.getInstance().getSubscriptionConfig(this))
            // A VIP never gets the page here, and neither does anyone while a subscribe page is
            // already showing.
            val showSubscribe = !isVip && (timeToShow || secondLaunchSub) &&
                !BillingManager.getInstance(this).isSubscribePageShowing
            val handled: Boolean
            // A first open without a pending scan gets either the page with es_isc true or, when
            // the page is not due, the discount dialog.
            if (isNewLaunch && !hasPendingScan) {
                if (!showSubscribe) {
                    handled = maybeShowSubscriptionOffer(billing, isVip, true)
                } else {
                    // The show count is written only when the 8-hour rule made the page due; a
                    // page due only by the weekly rule leaves it as it is.
                    if (timeToShow && subCountReady) {
                        billing.setSubShowCount(1)
                    }
                    if (secondLaunchSub) {
                        billing.setSecondLaunchSub(false)
                    }
                    dialogHandled = true
                    val source = if (secondLaunchSub) "2nd_launch" else "home_oncreate"
                    val hasDiscount = BillingManager.getInstance(this).hasDiscountOffer("")
                    val subscribeIntent = if (source != "2nd_launch" && source != "home_oncreate") {
                        if (hasDiscount) {
                            Intent(this, Page2PlanFDiscountSubscribeActivity::class.java)
                        } else {
                            Intent(this, Page2PlanDSubscribeActivity::class.java)
                        }
                    } else if (hasDiscount) {
                        Intent(this, Page2PlanGDiscountSubscribeActivity::class.java)
                    } else {
                        Intent(this, Page2PlanESubscribeActivity::class.java)
                    }
                    // onActivityResult reads es_isc back from the returned data to decide whether
                    // to open the camera.
                    subscribeIntent.putExtra("es_isc", true)
                    subscribeIntent.putExtra("ef_ds", source)
                    // onActivityResult handles result 5575; it may open the camera and then
                    // resumes the checks.
                    startActivityForResult(subscribeIntent, 5575)
                    handled = true
                }
            } else if (isNewLaunch || handlePromotions(false)) {
                // A new launch with a pending scan, or a promotion that would show, passes this
                // step without taking the screen. The promotion itself shows at the end of the
                // pass.
                handled = false
            } else if (!showSubscribe) {
                handled = maybeShowSubscriptionOffer(billing, isVip, false)
            } else {
                if (timeToShow && subCountReady) {
                    billing.setSubShowCount(1)
                }
                if (secondLaunchSub) {
                    billing.setSecondLaunchSub(false)
                }
                val source = if (secondLaunchSub) "2nd_launch" else "home_oncreate"
                val hasDiscount = BillingManager.getInstance(this).hasDiscountOffer("")
                val subscribeIntent = if (source != "2nd_launch" && source != "home_oncreate") {
                    if (hasDiscount) {
                        Intent(this, Page2PlanFDiscountSubscribeActivity::class.java)
                    } else {
                        Intent(this, Page2PlanDSubscribeActivity::class.java)
                    }
                } else if (hasDiscount) {
                    Intent(this, Page2PlanGDiscountSubscribeActivity::class.java)
                } else {
                    Intent(this, Page2PlanESubscribeActivity::class.java)
                }
                subscribeIntent.putExtra("es_isc", false)
                subscribeIntent.putExtra("ef_ds", source)
                startActivityForResult(subscribeIntent, 5575)
                handled = true
            }
            // When a page or dialog shows, the notification step and the first-open camera are
            // dropped for this launch.
            dialogHandled = handled
            if (handled) {
                mLaunchPromptsPending = false
                mOpenCameraPending = false
            }
        }

        // This step runs once: mLaunchPromptsPending is cleared whether or not the notification
        // prompt showed.
        if (mLaunchPromptsPending && !dialogHandled) {
            dialogHandled = requestStoragePermission()
            val result = dialogHandled
            mLaunchPromptsPending = false
            if (result) {
                mOpenCameraPending = false
            }
        }

        // The flag is cleared before the checks, so the camera step runs at most once even when
        // its conditions fail.
        if (mOpenCameraPending && !dialogHandled) {
            mOpenCameraPending = false
            RemoteConfig.getInstance()
            val hasPendingScan = RestoreRepo.getInstance().hasPendingBackup(this)
            val isNewLaunch = AppPreferences.getInstance(this).isFirstOpen() && !fromFileImport
            // The camera opens only on a first open, with no pending scan and without the
            // rb_isstca extra. It does not set dialogHandled, so later steps still run in the same
            // pass.
            if (isNewLaunch && !hasPendingScan && !intent.getBooleanExtra("rb_isstca", false)) {
                ErrorTracker.cameraEntrance = 9
                val folderId = DocumentManager.getInstance(this).rootFolder.id
                // The current AI document is cleared before the camera starts a new one in the
                // root folder.
                AiDocumentStore.getInstance(this).clearDocument(this)
                val cameraIntent = Intent(this, CaptureActivity::class.java)
                cameraIntent.putExtra("mvchf", 1)
                cameraIntent.putExtra("yytui", folderId)
                cameraIntent.putExtra("rge", (this as Any) is CutActivity)
                cameraIntent.putExtra("ifcs", isNewLaunch)
                cameraIntent.putExtra("rb_ifort", false)
                cameraIntent.putExtra("rgecal", false)
                startActivityForResult(cameraIntent, 5104)
                overridePendingTransition(0, 0)
            }
        }

        // Returns once the imported file is opened and leaves the later steps for the next pass.
        if (mFileFlowReviewCheckPending && !dialogHandled && tryOpenFileFlow(isAsClose)) {
            return
        }

        // The loaded consent form shows once, since forwardResult is cleared first. A missing form
        // or a thrown error goes to the callback's onError, which resets the consent manager.
        if (!dialogHandled && forwardResult) {
            forwardResult = false
            val consentManager = ConsentManager.getInstance()
            val appContext = applicationContext
            try {
                val form = consentManager.consentForm
                if (form != null) {
                    consentManager.callback?.onShowForm()
                    form.show(this, ConsentDismissListener(consentManager, appContext))
                } else {
                    consentManager.callback?.onError("consentForm is null")
                }
            } catch (e: Throwable) {
                ErrorReporter.getInstance().report(e)
                consentManager.callback?.onError("showConsentForm exception ${e.message}")
            }
            dialogHandled = true
        }

        if (!dialogHandled) {
            // The step counts as handled whenever mHasHomeOnCreateAd was set. When no dialog
            // shows, onFinish(false) calls onDialogClosed directly.
            val handled = if (mHasHomeOnCreateAd) {
                mHasHomeOnCreateAd = false
                val helper = adListener
                val onShow = {
                    AppOpenAdManager.getInstance(this).isAppOpenAdEnabled = false
                }
                val onFinish: (Boolean) -> Unit = { shown ->
                    if (!shown) {
                        dialogListener.onDialogClosed()
                    }
                }
                // The upgrade dialog needs the helper's config enabled, the upgrade config's open
                // setting on, and shouldShow to agree for this screen.
                if (helper.getConfig().isEnabled()) {
                    val configManager = UpgradeConfigManager.getInstance()
                    configManager.ensureLoaded()
                    val openSetting = configManager.upgradeConfig.settings.upgradeOpenSetting.first
                    if (openSetting && helper.shouldShow(this)) {
                        val versionCode = helper.getConfig().getVersionCode()
                        // showUpgradeDialog runs in a coroutine. onShow turns off app-open ads,
                        // and an unshown dialog resumes the checks through onFinish.
                        launch {
                            helper.showUpgradeDialog(this@MainActivity, versionCode, onShow, onFinish)
                        }
                    } else {
                        onFinish(false)
                    }
                } else {
                    onFinish(false)
                }
                true
            } else {
                false
            }
            dialogHandled = handled
        }

        // The restore prompt is skipped for one pass after all-files access was granted.
        if (!dialogHandled && !mSkipQuickScanDialog) {
            RemoteConfig.getInstance()
            // It is also skipped on the files tab and when no backup is pending.
            val handled = if (!RestoreRepo.getInstance().hasPendingBackup(this) || currentTab == 2) {
                false
            } else if (adDialog?.isShowing == true) {
                // the prompt is already up: a second check does not stack another
                true
            } else {
                val dialog = FailAskDialog(this, RestoreDialogHelper(this))
                dialog.setup()
                dialog.show()
                adDialog = dialog
                true
            }
            dialogHandled = handled
        }

        if (!dialogHandled && currentTab == 1) {
            // Bit 1 of the guide flags records that the file-list guide has started, so the guide
            // shows once. For example, flags 0 shows it and stores 1, while flags 3 skips it.
            val handled = if ((1 and AppPreferences.getInstance(GuideManager.getInstance(this).context).getGuideFlags()) == 0) {
                val view = findViewById<FileListGuideView>(R.id.file_list_guide_view)
                fileListGuideView = view
                // The guide's finish callback resumes the checks.
                view?.show(this, onFinish = { dialogListener.onDialogClosed() })
                val guide = GuideManager.getInstance(this)
                val flags = AppPreferences.getInstance(guide.context).getGuideFlags() or 1
                AppPreferences.getInstance(guide.context).setGuideFlags(flags)
                true
            } else {
                false
            }
            dialogHandled = handled
        }
        if (!dialogHandled) {
            // Promotions come last, and this is the only call that shows one.
            dialogHandled = handlePromotions(true)
        }
        // No shown code sets the flag true again, so a pass that shows nothing ends the first
        // three promotion kinds for this activity instance.
        if (!dialogHandled) {
            mPromotionsCheck = false
        }
        // The restore-prompt skip lasts for this one pass only.
        mSkipQuickScanDialog = false
    }

    /**
     * Decides whether a launch fullscreen ad can show and, with show true, starts it. The cached
     * splash ad is tried first; the guide ad counts only for start type 2, and start type 0 allows
     * neither. Returns whether an ad was started or, with show false, whether one could be. Each
     * call clears mSplashAdCheckPending.
     */
    fun showFullscreenAd(show: Boolean, onResult: (Boolean) -> Unit = {}): Boolean {
        var shown = false
        mSplashAdCheckPending = false

        if (!RemoteConfig.getInstance().isSplashAdEnabled(this)) {
            return false
        }

        // ri_st comes from start, whose default start type is 1.
        val startType = intent.getIntExtra("ri_st", 0)
        AdLog.d("", "")
        val splashAd = FullAdCacheManager.getInstance(this)
        AdLog.d("", "")
        val splashReady = splashAd.isAdAvailable(this)
        val guideReady = if (startType == 2) {
            AdLog.d("", "")
            val guideAd = GuideFullAd.getInstance(this)
            AdLog.d("", "")
            guideAd.isAdAvailable(this)
        } else {
            false
        }
        // For example, ri_st 2 with only the guide ad ready gives true. ri_st 1 with only the
        // guide ad ready gives false, because guideReady is read only for type 2.
        val canShow = startType != 0 && (splashReady || guideReady)

        // The check-only call used by onNewIntent stops here, after mSplashAdCheckPending has
        // already been cleared.
        if (!show) {
            return canShow
        }

        if (canShow) {
            AppUtils.toast?.cancel()

            val adCallback = object : FullScreenAdCallback() {
                // A shown ad leaves pendingResume set, so onResume carries on after it closes. An
                // ad that did not show resumes the checks at once and clears pendingResume.
                override fun onAdFinished(adShown: Boolean) {
                    onResult(adShown)
                    val activity = this@MainActivity
                    var resumePending = true
                    if (adShown) {
                        // The event source follows ri_st, read here with a default of 1: type 2
                        // logs guide, and any other type logs splash.
                        AdEventHelper.logWithSource(
                            "fullad_show_",
                            if (activity.intent.getIntExtra("ri_st", 1) == 2) "guide" else "splash",
                            "fullad"
                        )
                        if (AppPreferences.getInstance(activity).isNewUser()) {
                            AppUtils.logNewUserEvent(activity, "new_ad2_show", "new_sub_ad2_show")
                        }
                    } else {
                        activity.dialogListener.onDialogClosed()
                        resumePending = false
                    }
                    activity.pendingResume = resumePending
                }
            }
            // The cached splash ad gets the callback and is shown when it is still available;
            // otherwise the callback goes to SplashAdHelper.
            if (splashReady) {
                AdLog.d("", "")
                FullAdCacheManager.getInstance(this).setAdListener(adCallback)
                AdLog.d("", "")
                val fullAd = FullAdCacheManager.getInstance(this)
                AdLog.d("", "")
                if (fullAd.isAdAvailable(this)) {
                    FullAdCacheManager.getInstance(this).show(this)
                }
            } else {
                SplashAdHelper.showAd(this, adCallback)
            }
            shown = true
        }
        return shown
    }

    fun selectTab(tab: Int, force: Boolean) = switchTab(tab, force)

    /** Shows the current tab again; only when [force] is set (as [switchTab] does). */
    fun refreshTabs(force: Boolean) = switchTab(currentTab, force)

    /**
     * Shows one tab's fragment and hides the other in a single transaction. It reuses fragments
     * found by tags ONE and TWO, or adds new ones on first use, then tints the tab icons and
     * labels. It returns early for the current tab unless force is set.
     */
    fun switchTab(tab: Int, force: Boolean) {
        if (currentTab == tab && !force) return
        // currentTab is set before the transaction, so it holds the new tab even when the
        // transaction fails.
        currentTab = tab
        try {
            val transaction = supportFragmentManager.beginTransaction()

            // After recreation the fragment manager already holds the fragments, so they are
            // looked up by tag before a new one is made; this keeps two copies out of the
            // container.
            if (homeFragment == null) {
                val f = supportFragmentManager.findFragmentByTag("ONE")
                if (f is HomeFragment) {
                    homeFragment = f
                }
            }
            if (filesFragment == null) {
                val f = supportFragmentManager.findFragmentByTag("TWO")
                if (f is PDFFilesFragment) {
                    filesFragment = f
                }
            }

            homeFragment?.let { transaction.hide(it) }
            filesFragment?.let { transaction.hide(it) }

            // A tab other than 1 or 2 hides both fragments and keeps the old tint.
            when (tab) {
                1 -> {
                    val home = homeFragment
                    if (home == null) {
                        val created = HomeFragment()
                        homeFragment = created
                        transaction.add(R.id.fl_container, created, "ONE")
                    } else {
                        transaction.show(home)
                    }
                }

                2 -> {
                    val files = filesFragment
                    if (files == null) {
                        val created = PDFFilesFragment()
                        filesFragment = created
                        transaction.add(R.id.fl_container, created, "TWO")
                    } else {
                        transaction.show(files)
                    }
                }
            }
            // Any failure in the transaction is printed, and the tint below still runs.
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        when (tab) {
            1 -> {
                tabFileIconIV.imageTintList = ColorStateList.valueOf(Color.parseColor("#0D1423"))
                tabFileTextTV.setTextColor(Color.parseColor("#0D1423"))
                tabPDFFilesIconIV.imageTintList = ColorStateList.valueOf(Color.parseColor("#91A3C7"))
                tabPDFFilesTextTV.setTextColor(Color.parseColor("#91A3C7"))
            }

            2 -> {
                tabFileIconIV.imageTintList = ColorStateList.valueOf(Color.parseColor("#91A3C7"))
                tabFileTextTV.setTextColor(Color.parseColor("#91A3C7"))
                tabPDFFilesIconIV.imageTintList = ColorStateList.valueOf(Color.parseColor("#0D1423"))
                tabPDFFilesTextTV.setTextColor(Color.parseColor("#0D1423"))
                // Opening the files tab also hides the red dot.
                tabFileDotRed.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the discount dialog when remote config allows discounts, no discount dialog is up, and
     * the discount is both available and active. A non-VIP gets it outright; a VIP gets it only in
     * the last day before it ends, with true as the second argument. Closing it reruns the checks
     * only when fromNewLaunch is false.
     */
    fun maybeShowSubscriptionOffer(
        sharedPrefHelper: BillingManager,
        isVip: Boolean,
        fromNewLaunch: Boolean
    ): Boolean {
        if (!RemoteConfig.getInstance().isDiscountEnabled(this)) {
            return false
        }
        val discountAvailable = sharedPrefHelper.isDiscountAvailable()
        if (!DiscountDialogHelper.isShowing && discountAvailable && sharedPrefHelper.isDiscountActive()) {
            val discountEndTime = sharedPrefHelper.getDiscountEndTime()
            // inLastDay needs 0 ≤ remain < 86,400,000. For example, a discount ending in 5 hours
            // gives 18,000,000 ms and counts; an ended one is negative and a two-day one is too
            // large.
            val remain = discountEndTime - nextUniqueTime()
            // Within the last day of the discount.
            val inLastDay = remain in 0L until 86400000L
            val onDiscountClosed = {
                dialogListener.onDialogClosed(!fromNewLaunch)
            }
            // A non-VIP sees the dialog whatever time is left.
            if (!isVip) {
                dialogHandled = true
                DiscountDialogHelper.show(this, false, onDiscountClosed)
                return true
            }
            if (inLastDay) {
                dialogHandled = true
                DiscountDialogHelper.show(this, true, onDiscountClosed)
                return true
            }
        }
        return false
    }

    /**
     * The button is hidden for VIP users; for others it shows only when the remote switch is the
     * string 1, and each showing is logged.
     */
    fun updateRemoveAdVisibility() {
        val config = RemoteConfig.getInstance()
        val showRemoveAd = if (BillingManager.getInstance(this).isVip(config.getSubscriptionConfig(this))) {
            false
        } else {
            config.removeAdSwitch == "1"
        }

        if (showRemoveAd) {
            tabLLRemoveAd.visibility = View.VISIBLE
            EventLogger.log("home", "home_remove_show")
        } else {
            tabLLRemoveAd.visibility = View.GONE
        }
    }

    /**
     * Runs the one-time launch notification step when the stored request-on-launch flag is set.
     * With permission already granted, it shows the result dialog and reports the subscription.
     * Otherwise it shows the ask dialog, whose allow requests the permission with code 1097. It
     * then stores the flag as false and returns true so the caller marks the screen busy.
     */
    fun requestStoragePermission(): Boolean {
        val prefs = AppPreferences.getInstance(this)
        // The cached flag is filled on first read.
        if (prefs.requestNotifyOnLaunchCache == null) {
            prefs.requestNotifyOnLaunchCache = l_2.c(SpUtils.Companion, prefs.context, "pb_irl", false)
        }
        if (prefs.requestNotifyOnLaunchCache!!) {
            if (isNotificationGranted(this)) {
                NotifyResultDialog.create(this, object : NotifyResultDialog.OnDismissListener {
                    override fun onDismiss() {
                        dialogListener.onDialogClosed(true, false)
                    }
                }).show()
                reportSubscription()
            } else {
                // Allowing sends the request, and its answer arrives in onRequestPermissionsResult
                // as 1097. Denying shows the result dialog straight away.
                val dialog = NotifyPermissionDialog(this, object : NotifyPermissionDialog.Listener {
                    override fun onAllow() {
                        if (Build.VERSION.SDK_INT >= 33) {
                            ActivityCompat.requestPermissions(
                                this@MainActivity,
                                NotificationPermission.permissions,
                                1097
                            )
                        }
                    }

                    override fun onDeny() {
                        NotifyResultDialog.create(this@MainActivity, object : NotifyResultDialog.OnDismissListener {
                            override fun onDismiss() {
                                dialogListener.onDialogClosed(true, false)
                            }
                        }).show()
                    }
                })
                dialog.initDialog()
                dialog.show()
            }
            // The flag is written false before any answer arrives, so this step does not come back
            // on a later launch.
            AppPreferences.getInstance(this).setRequestNotifyOnLaunch(false)
            return true
        }
        return false
    }

    /**
     * Handles its own request codes first, then passes home-fragment codes on when that fragment
     * exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A 3245 result of -1, which is Activity.RESULT_OK, ends the method here, before both
        // blocks below.
        if (requestCode == 3245 && resultCode == -1) {
            return
        }
        when (requestCode) {
            // 235 returns from the all-files settings page. It stops the polling, and if access is
            // still missing while on the files tab, it tells the files fragment.
            235 -> {
                messageHandler.removeCallbacksAndMessages(null)
                if (StorageAccess.hasStoragePermission(this)) {
                    EventLogger.log("files_pms", "filepms_ok_a")
                } else if (currentTab == 2) {
                    filesFragment?.onPermissionDenied()
                }
            }

            // 236 also stops the polling and closes the temporary dialog. With storage state 2, it
            // skips the restore prompt for one pass and calls onAllFilesAccessGranted in the
            // background; otherwise it resumes the checks.
            236 -> {
                messageHandler.removeCallbacksAndMessages(null)
                dismissTempDialog()
                if (StorageAccess.getStorageState(this) == 2) {
                    mSkipQuickScanDialog = true
                    launch(Dispatchers.IO) {
                        onAllFilesAccessGranted()
                    }
                } else {
                    dialogListener.onDialogClosed()
                }
            }

            // 651 shows the feedback dialog, whose close resumes the checks.
            651 -> {
                FeedbackDialog.create(this) { dialogListener.onDialogClosed() }.show()
            }

            // 5333 runs the notification step again, but only on an OK result.
            5333 -> {
                if (resultCode == -1) {
                    dialogHandled = requestStoragePermission()
                }
            }

            // 5575 is the subscribe page. When its result asks for the camera, the camera opens
            // and the checks are not rerun; otherwise they resume.
            5575 -> {
                val startCamera = data?.getBooleanExtra("es_isc", false) ?: false
                if (startCamera) {
                    ErrorTracker.cameraEntrance = 9
                    val folderId = DocumentManager.getInstance(this).rootFolder.id
                    AiDocumentStore.getInstance(this).clearDocument(this)
                    val cameraIntent = Intent(this, CaptureActivity::class.java)
                    cameraIntent.putExtra("mvchf", 1)
                    cameraIntent.putExtra("yytui", folderId)
                    cameraIntent.putExtra("rge", (this as Any) is CutActivity)
                    cameraIntent.putExtra("ifcs", startCamera)
                    cameraIntent.putExtra("rb_ifort", false)
                    cameraIntent.putExtra("rgecal", false)
                    startActivityForResult(cameraIntent, 5104)
                    overridePendingTransition(0, 0)
                }
                // For example, es_isc true gives onDialogClosed(false), which only frees the
                // screen for the camera.
                dialogListener.onDialogClosed(!startCamera)
            }
        }

        val home = homeFragment
        if (home != null) {
            // 287 opens the reader on OK, or on a cancel that still returned data.
            if (requestCode == 287) {
                val activity = home.getBaseActivity()
                if (activity != null && (resultCode == -1 || resultCode == 0 && data != null)) {
                    val isFromWeChat: Boolean? = false
                    val readerIntent = Intent(activity, PDFReaderActivity::class.java)
                    readerIntent.putExtra("ac", true)
                    readerIntent.putExtra("es_fios", true)
                    readerIntent.putExtra("es_ope", false)
                    readerIntent.putExtra("es_erf", false)
                    readerIntent.putExtra("es_fiwe", isFromWeChat)
                    activity.startActivityForResult(readerIntent, 0)
                }
            } else if (resultCode == -1) {
                // These codes reach the home fragment only on an OK result.
                when (requestCode) {
                    286 -> n0_2.g(home.getBaseActivity(), data?.data) {}
                    3477 -> {
                        val fragmentActivity = home.activity
                        if (fragmentActivity != null) {
                            home.handleImportResult(fragmentActivity, data, true) { home.refreshList() }
                        }
                    }
                    1374 -> home.onRenameResult()
                    1375 -> home.onMoveResult()
                    1376 -> home.refreshList()
                    else -> {
                    }
                }
            } else if (requestCode == 94) {
                // 94: with all-files access, the home fragment's selected folders go to its
                // primary action; an empty selection does nothing.
                val activity = home.getBaseActivity()
                if (activity != null && StorageAccess.hasAllFilesAccess(activity)) {
                    val list = home.adapter.getSelectedFolders()
                    if (list.isNotEmpty()) {
                        home.onItemsPrimary(list)
                    }
                }
            }
        }
    }

    /**
     * Back first closes the guide, then the home select mode, then the files select mode. Only
     * after that may the exit-rate dialog show instead of leaving.
     */
    override fun onBackPressed() {
        if (fileListGuideView?.visibility == View.VISIBLE) {
            fileListGuideView?.dismiss(this)
            return
        }
        val home = homeFragment
        val homeHandled = if (home != null) {
            if (home.isSelectMode) {
                home.exitSelectMode(false, true)
                true
            } else {
                false
            }
        } else {
            false
        }
        if (homeHandled) {
            return
        }
        // Files mode 1 is its select mode; leaving it clears the adapter's selection mode and
        // redraws the toolbar.
        val files = filesFragment
        val filesHandled = if (files != null) {
            if (files.mode == 1) {
                files.adapter?.setSelectMode(false)
                files.mode = 0
                val fragmentActivity = files.activity
                if (fragmentActivity != null) {
                    files.updateToolbar(fragmentActivity)
                }
                true
            } else {
                false
            }
        } else {
            false
        }
        if (filesHandled) {
            return
        }
        // showEft sets the open-count threshold. It is 3 when empty or not a number, and 0 turns
        // the dialog off. For example, a threshold of 3 and a home open count of 4 shows it.
        val config = RemoteConfig.getInstance()
        var threshold = 3
        if (config.showEft.isNotEmpty()) {
            try {
                threshold = Integer.parseInt(config.showEft)
            } catch (e: Exception) {
                ErrorTracker.log(e, "gseft")
            }
        }
        // The dialog shows once, since pb_isefd is stored true right after showing it.
        if (AppPreferences.getInstance(this).getHomeOpenCount() >= threshold && threshold != 0) {
            val prefs = AppPreferences.getInstance(this)
            if (prefs.exitDialogShownCache == null) {
                prefs.exitDialogShownCache = l_2.c(SpUtils.Companion, prefs.context, "pb_isefd", false)
            }
            if (!prefs.exitDialogShownCache!!) {
                // The screen is left only when the dialog reports that it did not handle the back
                // press.
                ExitRateDialog.create(this, "exitapp", { handled: Boolean ->
                    if (!handled) {
                        super.onBackPressed()
                    }
                }).show()
                val savedPrefs = AppPreferences.getInstance(this)
                savedPrefs.exitDialogShownCache = true
                SpUtils.getInstance(savedPrefs.context).putBoolean("pb_isefd", true)
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Locks the screen to portrait, reads the launch extras, creates the shared media and file
     * monitors when missing, logs the install channel and registers the home-key receiver.
     */
    override fun onCreate(bundle: Bundle?) {
        // The value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        requestedOrientation = 1
        super.onCreate(bundle)

        // These extras come from start; without them both flags are false. A start that is not an
        // import also stores false for the import flag in preferences.
        fromFileImport = intent.getBooleanExtra("rb_isfi", false)
        fromTools = intent.getBooleanExtra("", false)
        if (fromFileImport) {
            EventLogger.log("fileimport", "third_fileimport")
        } else {
            AppPreferences.getInstance(this).setFromFileImport(false)
        }
        // The monitors are created only when absent, so they are shared by every main screen.
        if (FileMonitors.mediaObserver == null) {
            FileMonitors.mediaObserver = MediaObserver()
        }
        if (FileMonitors.fileWatcher == null) {
            FileMonitors.fileWatcher = FileWatcher()
        }
        val isNewInstall = DeviceUtils.isNewInstall()
        // The channel is the Adjust attribution network. An empty, missing or failing lookup logs
        // null in its place.
        val channelCode = try {
            val adjustAttribution: AdjustAttribution? = Adjust.getAttribution()
            if (adjustAttribution != null) {
                if (adjustAttribution.network.isNotEmpty()) {
                    adjustAttribution.network
                } else ""
            } else ""
        } catch (ex: Exception) {
            ErrorTracker.log(ex, "augafis")
            ""
        }
        if (channelCode.isNotEmpty()) {
            EventLogger.log("data_channel_install", "data_home_${channelCode}_$isNewInstall")
        } else {
            EventLogger.log("data_channel_install", "data_home_null_$isNewInstall")
        }

        val holder = receiverHolder
        val holderContext = holder.context
        if (holderContext != null) {
            val receiver = HomeWatcherReceiver(this)
            holder.receiver = receiver
            val filter = IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS")
            // From API 34 on, the receiver is registered as not exported.
            if (Build.VERSION.SDK_INT >= 34) {
                holderContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                holderContext.registerReceiver(receiver, filter)
            }
        }
    }

    /**
     * Releases what this screen set up: the upgrade notifier and helper, the media observer's
     * thread and content observer, the file watcher, the banner, the purchase listener and the
     * home-key receiver. It also marks the main screen as no longer alive and the subscribe page
     * as not showing.
     */
    override fun onDestroy() {
        super.onDestroy()

        UpgradeNotifier().release(this)

        adListener.detach()

        val mediaObserver = FileMonitors.mediaObserver
        if (mediaObserver != null) {
            mediaObserver.handlerThread?.quit()
            val contentObserver = mediaObserver.contentObserver
            if (contentObserver != null) {
                applicationContext.contentResolver.unregisterContentObserver(contentObserver)
            }
        }
        val fileWatcher = FileMonitors.fileWatcher
        if (fileWatcher != null) {
            fileWatcher.observerGroup?.stopWatching()
            val group = fileWatcher.observerGroup
            if (group != null) {
                group.stopWatching()
                group.observers.clear()
            }
        }

        BillingManager.getInstance(this).isSubscribePageShowing = false
        AppPreferences.getInstance(this).setMainAlive(false)

        BannerAd.getInstance(this).destroy(this)

        BillingManager.getInstance(this).removePurchaseListener(billingListener)

        val holderContext = receiverHolder.context
        if (holderContext != null) {
            val receiver = receiverHolder.receiver
            if (receiver != null) {
                holderContext.unregisterReceiver(receiver)
            }
        }
    }

    /**
     * A new intent rereads the import extras. For a file import, the splash, launch prompt and
     * file-flow steps are armed again. If a prompt owns the screen, a ready ad shows first and the
     * file opens after it; otherwise the file opens at once. If an ad has just ended, the screen
     * is freed instead.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        fromFileImport = intent?.getBooleanExtra("rb_isfi", false) ?: false
        fromTools = intent?.getBooleanExtra("", false) ?: false

        if (fromFileImport) {
            mLaunchPromptsPending = true
            mSplashAdCheckPending = true
            mFileFlowReviewCheckPending = true
            EventLogger.log("fileimport", "third_fileimport")

            if (dialogHandled) {
                pendingResume = false
                if (showFullscreenAd(false)) {
                    // When the ad reports it was shown, opening the file waits in pendingAction
                    // until onResume; otherwise the file opens now.
                    showFullscreenAd(true) { needsHandling ->
                        if (!needsHandling) {
                            tryOpenFileFlow(false)
                        } else {
                            pendingAction = Runnable {
                                tryOpenFileFlow(false)
                            }
                        }
                    }
                } else {
                    tryOpenFileFlow(false)
                }
            } else if (pendingResume) {
                // An ad that has just closed had left the screen busy; this frees it before the
                // next onResume runs a full pass.
                dialogHandled = false
                pendingResume = false
            }
        }

        // The banner is set up again on every new intent, import or not.
        initBottomAdView()
    }

    /**
     * Saves remote config state. While this is the app-open manager's current activity and a
     * promotion is due, app-open ads are turned off.
     */
    override fun onPause() {
        super.onPause()

        RemoteConfig.getInstance().saveState(this)

        if (AppOpenAdManager.getInstance(this).currentActivity == this && handlePromotions(false)) {
            AppOpenAdManager.getInstance(this).isAppOpenAdEnabled = false
        }
    }

    /**
     * Reloads the app-open ad, lets the home fragment claim the code first, then handles 234
     * (storage), 237 (notification asked before the upgrade) and 1097 (the launch notification
     * step).
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // This runs for every answer, including ones the home fragment claims.
        AppOpenAdManager.getInstance(this).loadAd()

        if (homeFragment?.handlePermissionResult(requestCode, permissions, grantResults) == true) {
            return
        }

        when (requestCode) {
            // 234: a full grant resumes the checks. A refusal that may still show a rationale asks
            // again through the dialog; any other refusal shows the settings dialog.
            234 -> {
                if (PermissionUtils.isAllGranted(this, permissions, grantResults)) {
                    dialogListener.onDialogClosed()
                } else if (PermissionUtils.shouldShowRationale(this, PermissionUtils.STORAGE_PERMISSIONS)) {
                    showStoragePermissionDialog()
                } else {
                    showPermissionRationale()
                }
            }

            // 237: shows the upgrade once the permission answer is in, then frees the screen 300
            // ms later without rerunning the checks.
            237 -> {
                val helper = adListener
                helper.showUpgrade(this, helper.getConfig())
                Handler().postDelayed({
                    dialogListener.onDialogClosed(false, false)
                }, 300L)
            }

            // 1097: the subscription is reported only when permission is granted. The result
            // dialog shows either way, and its dismiss reruns the checks.
            1097 -> {
                if (isNotificationGranted(this)) {
                    reportSubscription()
                }
                NotifyResultDialog.create(this, object : NotifyResultDialog.OnDismissListener {
                    override fun onDismiss() {
                        dialogListener.onDialogClosed(true, false)
                    }
                }).show()
            }

            else -> {
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun getNavigationId(): Int {
        return 13
    }

    /**
     * Preloads the app-open ad when that is enabled and none is showing or loading. After a
     * fullscreen ad it clears the ad listeners, resumes the checks unless a prompt is up, and runs
     * any deferred action; otherwise it runs a full startup pass.
     */
    override fun onResume() {
        super.onResume()

        if (RemoteConfig.getInstance().isAppOpenPreloadEnabled(this)) {
            if (!SplashAdHelper.isAdShowing(this, false) && !SplashAdHelper.isLoading(this)) {
                SplashAdHelper.preload(this, false)
            }
        }

        if (pendingResume) {
            pendingResume = false
            AdLog.d("", "")
            // The listener lists of all three fullscreen ad holders are emptied before the prompts
            // resume.
            FullAdCacheManager.getInstance(this).listeners.clear()
            AdLog.d("", "")
            GuideFullAd.getInstance(this).listeners.clear()
            HomeFullAd.getInstance(this).listeners.clear()

            if (AppPreferences.getInstance(this).isNewUser()) {
                AppUtils.logNewUserEvent(this, "new_ad2_close", "new_sub_ad2_close")
            }
            if (!dialogHandled) {
                // isAsClose true reaches tryOpenFileFlow and loadPDFFile, which hand it to the
                // next page.
                dialogListener.onDialogClosed(isAsClose = true)
            }

            // The deferred action runs after the screen is freed and is then dropped, so it runs
            // once.
            val runnable = pendingAction
            if (runnable != null) {
                runnable.run()
                pendingAction = null
            }
        } else {
            runStartupChecks(false)
        }
    }

    /**
     * Restores the import, resume, task, camera, app-open and splash flags saved by
     * onSaveInstanceState, reopens the files tab if it was showing, and lowers the home open count
     * by one.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        if (savedInstanceState.containsKey("rs_it")) {
            fromFileImport = savedInstanceState.getBoolean("rs_it", false)
        }
        if (savedInstanceState.containsKey("")) {
            fromTools = savedInstanceState.getBoolean("", false)
        }
        if (savedInstanceState.containsKey("rs_ias")) {
            pendingResume = savedInstanceState.getBoolean("rs_ias", false)
        }
        // A saved 1 means the files tab, so the screen switches there unless that tab already
        // shows.
        if (savedInstanceState.containsKey("current_tab") &&
            savedInstanceState.getInt("current_tab") == 1 && currentTab != 2
        ) {
            switchTab(2, false)
        }
        if (savedInstanceState.containsKey("rs_tsk_id")) {
            taskId = savedInstanceState.getLong("rs_tsk_id", -1L)
        }
        if (savedInstanceState.containsKey("rs_isoca")) {
            mOpenCameraPending = savedInstanceState.getBoolean("rs_isoca", false)
        }
        if (savedInstanceState.containsKey("rs_isapad")) {
            AppOpenAdManager.getInstance(this).isAppOpenAdEnabled =
                savedInstanceState.getBoolean("rs_isapad", true)
        }
        if (savedInstanceState.containsKey("rs_isirsa")) {
            mSplashAdCheckPending = savedInstanceState.getBoolean("rs_isirsa", true)
        }

        // This lowers by one the count that initData raises by one on each run.
        val homeOpenCount = AppPreferences.getInstance(this).getHomeOpenCount()
        AppPreferences.getInstance(this).setHomeOpenCount(homeOpenCount - 1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The tab is saved as 0 for home and 1 for files, the reverse of currentTab's 1 and 2
        // numbering.
        outState.putInt("current_tab", if (currentTab == 1) 0 else 1)
        outState.putBoolean("rs_it", fromFileImport)
        outState.putBoolean("", fromTools)
        outState.putBoolean("rs_ias", pendingResume)
        outState.putLong("rs_tsk_id", taskId)
        outState.putBoolean("rs_isoca", mOpenCameraPending)
        outState.putBoolean("rs_isapad", AppOpenAdManager.getInstance(this).isAppOpenAdEnabled)
        outState.putBoolean("rs_isirsa", mSplashAdCheckPending)
        super.onSaveInstanceState(outState)
    }

    /**
     * The dialog is built once with code 234 and dialogListener, then shown unless it is already
     * showing.
     */
    override fun showStoragePermissionDialog() {
        if (storagePermissionDialog == null) {
            val dialog = StoragePermissionDialog(this, 234, dialogListener, null)
            dialog.initDialog()
            storagePermissionDialog = dialog
        }
        if (storagePermissionDialog?.isShowing != true) {
            storagePermissionDialog?.show()
        }
    }

    fun showRefuseGalleryDialog() = showStoragePermissionDialog()

    fun showSettingGalleryDialog() = showPermissionRationale()

    /**
     * The dialog is built once. Going to settings opens the all-files page with code 235, turns
     * app-open ads off and starts polling message 123 every 500 ms.
     */
    fun showPermissionRationale() {
        if (storageRationaleDialog == null) {
            val dialog = GoSettingsDialog(
                this,
                object : GoSettingsDialog.Listener {
                    override fun onGoSettings() {
                        StorageAccess.openAllFilesSettings(this@MainActivity, 235)
                        AppOpenAdManager.getInstance(this@MainActivity).isAppOpenAdEnabled = false
                        messageHandler.sendEmptyMessageDelayed(123, 500L)
                    }
                }, dialogListener, null
            )
            dialog.initDialog()
            storageRationaleDialog = dialog
        }

        if (storageRationaleDialog?.isShowing != true) {
            storageRationaleDialog?.show()
        }
    }

    interface DialogListener {
        /**
         * With the defaults, the checks rerun with isAsClose false.
         */
        fun onDialogClosed(runChecks: Boolean = true, isAsClose: Boolean = false)
    }

    /** Told when a gallery-permission dialog closes, so the screen reloads what it shows. */
    fun interface RefreshCallback {
        fun refresh(force: Boolean)
    }

    companion object {
        /** The state that the dismiss listeners read, as the tools screen's. */
        @JvmField
        var companionState = 0

        /**
         * Starts the main screen in a new task, clearing activities above it, with the start type,
         * import, tools and camera extras. messageHandler calls it with the defaults once access
         * is in place.
         */
        fun start(
            context: Context,
            startType: Int = 1,
            isFileImport: Boolean = false,
            isFromTools: Boolean = false,
            startCamera: Boolean = false
        ) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("ri_st", startType)
            intent.putExtra("rb_isfi", isFileImport)
            intent.putExtra("", isFromTools)
            intent.putExtra("rb_isstca", startCamera)
            context.startActivity(intent)
        }

        /**
         * The splash screen's form: as above, with [extras] of the launch intent handed on.
         * [entry] and [flags] are the splash's entry code and default mask; the main screen
         * reads neither.
         */
        fun start(
            context: Context,
            startType: Int,
            isFileImport: Boolean,
            startCamera: Boolean,
            entry: Int,
            extras: Bundle?,
            flags: Int
        ) {
            val intent = Intent(context, MainActivity::class.java)
            // The extras are copied first, so the named extras below override any of the same key.
            extras?.let { intent.putExtras(it) }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("ri_st", startType)
            intent.putExtra("rb_isfi", isFileImport)
            intent.putExtra("rb_isstca", startCamera)
            context.startActivity(intent)
        }
    }
}
