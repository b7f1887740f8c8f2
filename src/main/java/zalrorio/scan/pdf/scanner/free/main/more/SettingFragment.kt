/*
 * Runs the settings screen. It wires each row of the settings layout to an activity, dialog, share
 * sheet or paywall, and logs an analytics event for most clicks. The rate star, the pro and
 * remove-ad groups and the update row have their visibility recomputed from RateHelper,
 * BillingManager and the update checker in initViews, initData and onResume. Show events fire only
 * when a view switches to visible. Update checks go through the shared SettingCallbacks, which
 * onCreate attaches and onDestroy detaches along with the purchase listener. The fragment also
 * acts as the debug dialog's listener, opening one test page, dialog or toast per debug type.
 */
package zalrorio.scan.pdf.scanner.free.main.more

import abgroup.AbGroup
import abtest.AbTestManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugAdActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugABActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import appsettings.AppConfig
import appsettings.RateHelper
import app.dialog2.BaseActivity
import app.dialog2.BaseFragment
import billing.BillingManager
import app.analytics.AnalyticsTracker as EventLogger
import common.click
import crash.CrashLogger
import decrypt.DecryptSuccessDialog
import encrypt.EncryptDialog
import encrypt.PasswordInputDialog
import feedbackkit.FeedbackHelper
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kvstore.KeyValueStore
import language.LanguageUtils
import languagepick.LanguageDialog
import nodata.NoDataDialog
import ocrlang.OcrLanguageDialog
import ocrsource.OcrEntrance
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.ShowingAdAppOpenActivity
import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity
import zalrorio.scan.pdf.scanner.free.splash.EntranceCrashHandleActivity
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity
import zalrorio.scan.pdf.scanner.free.splash.LanSelectActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugConvenientActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugSubscribeActivity
import app.filedata.AppSettings as AppPrefs
import privacy.PolicyHelper
import purchase.PurchaseListener
import paywall.PaywallLauncher as RemoveAdsPage
import purchaseui.SubscribePage
import pwdinput.EditPasswordDialog
import pwdinput.EnterPasswordDialog
import pwdresult.DecryptFailedDialog
import pwdresult.EncryptSuccessDialog
import resultdialog.ResultRateDialog
import resultpage.ResultData
import resultpage.loadResultData
import settingkit.DebugDialog
import settingkit.DebugDialog.DebugType
import settingkit.DebugInfoDialog
import settingkit.DecryptGuideDialog
import settingkit.EncryptGuideDialog
import settingkit.FileNotExistDialog
import settingkit.RestoreDialog
import settingkit.SettingsHelper
import share.ShareUtils
import taskdialog.ProcessingDialog
import taskdialog.TaskProgressDialog
import zalrorio.scan.pdf.scanner.free.utils.showToast
import tracking.EventTag
import updater.UpdateChecker
import updater.UpdatePrefs
import upgrade.UpgradeManager
import versioncheck.HighVersionChecker

class SettingFragment : BaseFragment(), DebugDialog.DebugTypeListener {

    /**
     * Shared with SettingCallbacks, which reads viewUpdate and baseActivity from this fragment.
     * Its checker is also used by the version row, onFragmentReady and the debug result dialogs.
     */
    val updateHelper = SettingCallbacks(this, UpdateChecker())
    lateinit var appLanStringTV: AppCompatTextView
    /**
     * Set to gp_update in initViews and null before that, so SettingCallbacks' visibility changes
     * are skipped until the views exist.
     */
    var viewUpdate: View? = null
    /**
     * Holds the same instance that is bound to BillingManager in initViews, so onDestroy can
     * unbind it.
     */
    private var remoteListener: PurchaseListener? = null

    // The layout's views, looked up by id.
    private val tv_lan_values get() = findView<AppCompatTextView>(R.id.tv_lan_values)
    private val tv_app_version get() = findView<TextView>(R.id.tv_app_version)
    private val tv_free_trial get() = findView<View>(R.id.tv_free_trial)
    private val tv_ocr_lan get() = findView<View>(R.id.tv_ocr_lan)
    private val tv_remove_ad get() = findView<View>(R.id.tv_remove_ad)
    private val iv_close get() = findView<View>(R.id.iv_close)
    private val iv_ocr_lan get() = findView<View>(R.id.iv_ocr_lan)
    private val iv_star get() = findView<View>(R.id.iv_star)
    private val iv_remove_ad get() = findView<View>(R.id.iv_remove_ad)
    private val gp_update get() = findView<View>(R.id.gp_update)
    private val gp_remove_ad get() = findView<View>(R.id.gp_remove_ad)
    private val gl_container_pro get() = findView<View>(R.id.gl_container_pro)
    private val view_scan_setting get() = findView<View>(R.id.view_scan_setting)
    private val view_pdf_settings get() = findView<View>(R.id.view_pdf_settings)
    private val view_ocr_lan get() = findView<View>(R.id.view_ocr_lan)
    private val view_language_options get() = findView<View>(R.id.view_language_options)
    private val view_share get() = findView<View>(R.id.view_share)
    private val view_feedback get() = findView<View>(R.id.view_feedback)
    private val view_privacy_policy get() = findView<View>(R.id.view_privacy_policy)
    private val view_trans_poor get() = findView<View>(R.id.view_trans_poor)
    private val view_remove_ad get() = findView<View>(R.id.view_remove_ad)
    private val view_new_version_update get() = findView<View>(R.id.view_new_version_update)

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // 4306: permission request made before showing the update dialog
        if (requestCode == 4306) {
            // Runs for this request code whatever the grant results are, so the update request
            // follows the permission prompt even when the prompt is denied.
            activity?.also { updateHelper.requestUpdate(it, updateHelper.checker) }
        }
    }

    override fun initViews(context: FragmentActivity) {
        // Both fields are read outside this method: appLanStringTV gets the language name below,
        // and SettingCallbacks toggles viewUpdate.
        appLanStringTV = tv_lan_values
        viewUpdate = gp_update
        // The extra can only force the update row visible; it never hides it, which is left to
        // onUpdateStateChanged.
        if (context.intent.getBooleanExtra(SettingActivity.EXTRA_SHOW_UPGRADE, false)) gp_update.visibility = View.VISIBLE
        iv_close.click { activity?.finish() }

        // Each row click below acts only when an activity is present, but most of them log their
        // event even without one.
        view_scan_setting.click {
            activity?.also {
                it.startActivity(Intent(it, ScanSettingsActivity::class.java))
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "settings_scan")
        }
        view_pdf_settings.click {
            activity?.also {
                it.startActivity(Intent(it, SettingPDFActivity::class.java))
            }
        }
        view_ocr_lan.click {
            activity?.also {
                OcrLanguageDialog(it, 1, null, OcrEntrance.Setting).run {
                    setupDialog()
                    show()
                }
            }
        }
        view_language_options.click {
            activity?.also {
                LanguageDialog(it).run {
                    setupDialog()
                    show()
                }
            }
        }
        view_share.click {
            // An exception while building or launching the share is logged, and the click event
            // below is logged either way.
            try {
                // share app
                ShareUtils.shareText(
                    context, getString(R.string.app_name), getString(R.string.app_name),
                    getString(R.string.pdf_share_text, "https://link.example/app")
                )

            } catch (e: Exception) {
                CrashLogger.instance.log(e, "")
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "share with friends点击")
        }

        view_feedback.click {
            activity?.also {
                FeedbackHelper.open(it, 2051)
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "settings_feedback点击")
        }

        view_privacy_policy.click {
            activity?.also {
                PolicyHelper.open(it, resources.getColor(R.color.colorAccent), "")
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "privacy policy点击")
        }
        view_trans_poor.click {
            activity?.also {
                // Started for a result, with requestTrans from the companion as the request code.
                it.startActivityForResult(
                    Intent(it, FeedTransActivity::class.java),
                    requestTrans
                )
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "report translation problem点击")
        }
        view_remove_ad.click {
            activity?.also {
                // Opens the paywall with the source label remove ads_settings.
                RemoveAdsPage.start(it, 5, "remove ads_settings")
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "settings_remove_click")
        }
        tv_free_trial.click {
            activity?.also {
                SubscribePage.start(it, sourceType = "update")
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "settings_sub_click")
        }
        // The label is the package versionName followed by the optional version entry from
        // assets/config.properties. For example, versionName 2.1 with version b3 gives 2.1b3.
        // Without the key, only versionName is used. Any throwable, such as a missing asset,
        // passes an empty string to the format instead.
        tv_app_version.text = getString(
            R.string.version,
            try {
                val properties = Properties()
                context.assets.open("config.properties").run {
                    properties.load(this)
                }
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                ).versionName + if (properties.containsKey("version")) properties.getProperty("version") else ""
            } catch (e: Throwable) {
                e.printStackTrace()
                ""
            }

        )
        SettingsHelper.refresh(context)
        // Shows the display name of the current app language in the row kept in appLanStringTV.
        appLanStringTV.text = LanguageUtils.getCurrentLanguage(context).displayName
        // One flag controls the OCR language row, its icon and its label together.
        val ocrLan = AppPrefs.getInstance(context).isOcrAvailable(context)
        view_ocr_lan.visibility = if (ocrLan) View.VISIBLE else View.GONE
        iv_ocr_lan.visibility = if (ocrLan) View.VISIBLE else View.GONE
        tv_ocr_lan.visibility = if (ocrLan) View.VISIBLE else View.GONE
        activity?.also { iv_star.click(action = RateUsClickHandler(it)) }
        activity?.also {
            // Each purchase change queries BillingManager again for the configured product ids.
            // The three remove-ad views are hidden when isPurchased returns true and shown
            // otherwise.
            remoteListener = object : PurchaseListener {
                override fun onPurchaseChanged() {
                    iv_remove_ad.visibility =
                        if (BillingManager.getInstance(it)
                                .isPurchased(AppConfig.getInstance().getProductIds(it))
                        ) View.GONE else View.VISIBLE
                    view_remove_ad.visibility =
                        if (BillingManager.getInstance(it)
                                .isPurchased(AppConfig.getInstance().getProductIds(it))
                        ) View.GONE else View.VISIBLE
                    tv_remove_ad.visibility =
                        if (BillingManager.getInstance(it)
                                .isPurchased(AppConfig.getInstance().getProductIds(it))
                        ) View.GONE else View.VISIBLE
                }
            }
            // Bound here and unbound in onDestroy, but only when an activity is still present
            // there.
            BillingManager.getInstance(it).bindListener(remoteListener!!)
        }
        // A check starts only when the second value of the remote upgradeOpenSetting pair is true
        // and no check is running. When the check completes, requestUpdate is called with the same
        // checker. The click event is logged even when no check starts.
        view_new_version_update.click(2000L) {
            val act = baseActivity ?: return@click
            val openSetting = UpgradeManager.getInstance().upgradeConfig.settingConfig.upgradeOpenSetting.second
            if (openSetting && !updateHelper.checker.isChecking) {
                updateHelper.checker.check(act) { updateHelper.requestUpdate(act, updateHelper.checker) }
            }
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "settings_update_click")
        }
    }

    override fun initData(context: Context) {
        EventTag.of("", "")
        EventLogger.log(EventTag.of("", ""), "settings_show")
        // settings_show is logged before this guard, so it is logged even without an activity.
        val act = activity ?: return
        // With rating disabled, the star keeps its layout visibility. The two show events fire
        // only on a change to visible, so repeated calls log once until the star is hidden again.
        if (AppConfig.getInstance().isRateEnabled()) {
            if (RateHelper.getInstance(act.applicationContext).hasRated()) {
                if (iv_star.visibility != View.GONE) {
                    iv_star.visibility = View.GONE
                }
            } else if (iv_star.visibility != View.VISIBLE) {
                iv_star.visibility = View.VISIBLE
                EventTag.of("", "")
                EventLogger.log(EventTag.of("", ""), "settings_rate_show")
                EventTag.of("", "")
                EventLogger.log(EventTag.of("", ""), "rate us_show")
            }
        }
    }

    /**
     * Starts an update check automatically once the fragment is ready. It uses the same remote
     * flag as the version row but has no isChecking guard, and it returns without a BaseActivity.
     */
    override fun onFragmentReady(context: FragmentActivity) {
        val act = baseActivity ?: return
        val openSetting = UpgradeManager.getInstance().upgradeConfig.settingConfig.upgradeOpenSetting.second
        if (openSetting) {
            updateHelper.checker.check(act) { updateHelper.requestUpdate(act, updateHelper.checker) }
        }
    }

    /**
     * Null when the host is missing or not a BaseActivity. Callers return early or skip in that
     * case.
     */
    val baseActivity: BaseActivity?
        get() = if (activity is BaseActivity) {
            activity as BaseActivity
        } else {
            null
        }

    override fun onResume() {
        super.onResume()
        // Repeats the star logic from initData on each resume, so a change in hasRated() is picked
        // up on returning to the screen.
        activity?.also {
            if (AppConfig.getInstance().isRateEnabled()) {
                val rateHelper = RateHelper.getInstance(it.applicationContext)
                if (rateHelper.hasRated()) {
                    if (iv_star.visibility != View.GONE) {
                        iv_star.visibility = View.GONE
                    }
                } else {
                    if (iv_star.visibility != View.VISIBLE) {
                        iv_star.visibility = View.VISIBLE
                        EventTag.of("", "")
                        EventLogger.log(EventTag.of("", ""), "settings_rate_show")
                        EventTag.of("", "")
                        EventLogger.log(EventTag.of("", ""), "rate us_show")
                    }
                }
            }

            // gp_remove_ad changes only together with gl_container_pro's transitions. The
            // subscribe and remove-ad show events are logged only when the pro container goes from
            // any other state to visible.
            if (BillingManager.getInstance(it)
                    .isPurchased(AppConfig.getInstance().getProductIds(it))
            ) {
                if (gl_container_pro.visibility != View.GONE) {
                    gl_container_pro.visibility = View.GONE
                    gp_remove_ad.visibility = View.GONE
                }
            } else {
                if (gl_container_pro.visibility != View.VISIBLE) {
                    gl_container_pro.visibility = View.VISIBLE
                    gp_remove_ad.visibility = View.VISIBLE
                    EventTag.of("", "")
                    EventLogger.log(EventTag.of("", ""), "settings_sub_show")
                    EventTag.of("", "")
                    EventLogger.log(EventTag.of("", ""), "settings_remove_show")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Attaches the callbacks to the host activity before the superclass onCreate runs;
        // onDestroy detaches them.
        activity?.also { updateHelper.attach(it) }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Cleanup needs an activity. Without one, both the listener unbinding and the detach are
        // skipped.
        activity?.also { act ->
            remoteListener?.also {
                BillingManager.getInstance(act).unbindListener(it)
            }
            updateHelper.detach()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by DebugDialog with the chosen type. It returns when the fragment has no activity;
     * otherwise the matching branch opens a test page, dialog or toast.
     */
    override fun onDebugTypeSelected(type: DebugType) {
        val act = activity ?: return
        when (type) {
            DebugType.AD_CONSOLE -> act.startActivity(Intent(act, DebugAdActivity::class.java))
            // Opens the rate dialog directly, without the result listener that RateUsClickHandler
            // passes.
            DebugType.SHOW_RATE_DIALOG -> RateHelper.getInstance(act).showRateDialog(act)
            DebugType.RE_OPEN_SHOW_ONCE_VIEW -> act.startActivity(Intent(act, DebugConvenientActivity::class.java))
            DebugType.SHOW_ONCE_GUIDE -> act.startActivity(Intent(act, DebugShowOnceViewActivity::class.java))
            DebugType.LOCK_FILE_NOT_EXIST -> FileNotExistDialog().showDialog(childFragmentManager)
            DebugType.AB_TEST -> {
                // fill the A/B groups with remote and local values before opening the debug page
                val abTestManager = AbTestManager.getInstance(act)
                val config = AppConfig.getInstance()
                val group1 = AbGroup.create(1)
                group1.setRemoteValue(config.abTestGroup1)
                // Each group pairs the remote value from AppConfig with the local value stored for
                // its id, and the list of three replaces the manager's groups.
                group1.setLocalValue(AbTestManager.getInstance(act).getLocalValue(group1.id))
                val group2 = AbGroup.create(2)
                group2.setRemoteValue(config.abTestGroup2)
                group2.setLocalValue(AbTestManager.getInstance(act).getLocalValue(group2.id))
                val group3 = AbGroup.create(3)
                group3.setRemoteValue(config.abTestGroup3)
                group3.setLocalValue(AbTestManager.getInstance(act).getLocalValue(group3.id))
                abTestManager.groups = listOf(group1, group2, group3)
                act.startActivity(Intent(act, DebugABActivity::class.java))
            }

            DebugType.GUIDE_AGAIN -> GuideActivity.start(act)
            DebugType.CANCEL_ALL_TASK -> {}
            DebugType.UNSUPPORTED_FILE -> Toast.makeText(
                context,
                R.string.unsupported_file,
                Toast.LENGTH_SHORT
            ).show()

            DebugType.FAILED_OCR_TIP -> Toast.makeText(
                context,
                R.string.failed_ocr_tip,
                Toast.LENGTH_SHORT
            )
                .show()

            // The processing dialog is shown with its callback cleared.
            DebugType.NUMBER_OF_ADDITIONALY_DEBUG_1 -> ProcessingDialog().also {
                it.callback = null
                it.showDialog(act.supportFragmentManager)
            }

            DebugType.NUMBER_OF_ADDITIONALY_DEBUG_2 -> DebugInfoDialog().showDialog(act.supportFragmentManager)
            DebugType.PDF_PRIVACY_ENCRYPT_GUIDE -> EncryptGuideDialog(act).also {
                it.setupDialog()
                it.show()
            }

            DebugType.PDF_PRIVACY_DECRYPT_GUIDE -> DecryptGuideDialog(act).also {
                it.setupDialog()
                it.show()
            }

            DebugType.EDIT_PASSWORD_DIALOG -> EditPasswordDialog.newInstance(
                {},
                null
            ).display(act.supportFragmentManager)

            DebugType.ENTER_PASSWORD_DIALOG -> {
                AppConfig.getInstance()
                EnterPasswordDialog.newInstance(
                    {},
                    0L
                )
                    .display(act.supportFragmentManager)
            }

            DebugType.DEBUG_GP_PAY -> DebugSubscribeActivity.start(act)
            DebugType.RESTORE_DIALOG -> RestoreDialog(act).also {
                it.setupDialog()
                it.show()
            }

            DebugType.SELECT_LANGUAGE -> act.startActivity(Intent(act, LanSelectActivity::class.java))
            DebugType.RE_APP_OPEN_AD -> {
                EventTag.of("", "")
                act.startActivity(Intent(act, ShowingAdAppOpenActivity::class.java))
            }

            DebugType.UN_COLLECT_EXCEPTION_ACTIVITY -> act.startActivity(
                Intent(act, EntranceCrashHandleActivity::class.java)
            )

            DebugType.NONE_DATA_POP -> NoDataDialog(act, null).also {
                it.setupDialog()
                it.show()
            }

            // Shows the progress dialog in its finished state, then dismisses it after 2000 ms
            // through a Handler on the calling thread's looper.
            DebugType.SHOW_7DAPP_RUN_FOR -> TaskProgressDialog().also {
                it.showDialog(act.supportFragmentManager)
                it.finished = true
                it.showFinish()
                Handler().postDelayed({ it.dismiss() }, 2000L)
            }

            // Shows the dialog unfinished with status 2 and items 0 and 1 set to 2, then dismisses
            // it after 2000 ms.
            DebugType.SHOW_RATE_US_AFTER_REVIEWED -> TaskProgressDialog().also {
                it.showDialog(act.supportFragmentManager)
                it.finished = false
                it.status = 2
                it.setItemStatus(0, 2)
                it.setItemStatus(1, 2)
                Handler().postDelayed({ it.dismiss() }, 2000L)
            }

            DebugType.SHOW_ENCRYPT_AF -> EncryptDialog(act, 1, null).also {
                it.setupDialog()
                it.show()
            }

            DebugType.SHOW_PWD_INPUT_AF -> PasswordInputDialog(act, null).also {
                it.setupDialog()
                it.show()
            }

            DebugType.SHOW_TIP_UNSELECT_LIMIT_IMAGES -> {
                // Builds a custom toast from the tip layout, placed at the top and offset by the
                // cm_dp_15 dimension converted to whole pixels.
                val layout = LayoutInflater.from(act).inflate(
                    R.layout.layout_unselected_limit_most_tip,
                    null
                )
                layout.findViewById<TextView>(R.id.tv_tip).text =
                    act.resources.getString(R.string.pdf_scanner1_import_failed)
                Toast(act).also {
                    it.view = layout
                    it.duration = Toast.LENGTH_SHORT
                    it.setGravity(
                        Gravity.TOP,
                        0,
                        act.resources.getDimension(R.dimen.cm_dp_15).toInt()
                    )
                    it.show()
                }
            }

            DebugType.SHOW_PWD_BUT_FAILED_TO_DECRYPT -> DecryptFailedDialog(act, null).also {
                it.setupDialog()
                it.show()
            }

            DebugType.SHOW_PWD_ENCRYPT_SUCCESS_DIALOG -> EncryptSuccessDialog.create(act, null).also {
                it.show()
            }

            DebugType.SHOW_DECRYPT_SUCCESS_DIALOG -> DecryptSuccessDialog.create(act, null).also {
                it.show()
            }

            DebugType.SHOW_SAVE_IMG_FAILED_TOAST -> act.showToast(
                act.getString(R.string.img_file_corrupted)
            )

            // Uses the nullable activity property rather than act.
            DebugType.SHARE_MORE_THAN_20_IMG_TOAST -> Toast.makeText(
                activity,
                R.string.share_too_much_data,
                Toast.LENGTH_LONG
            ).show()

            // The four result branches pass types 1, 2, 3 and 1. All of them need a BaseActivity
            // and do nothing without one.
            DebugType.ALL_READER_RESULT_RATE_US -> baseActivity?.also {
                launchDebugResult(it, 1)
            }

            DebugType.ALL_READER1_RESULT_VERTICAL_PAGE -> baseActivity?.also {
                launchDebugResult(it, 2)
            }

            DebugType.ALL_READER1_RESULT_HORIZONTAL_PAGE -> baseActivity?.also {
                launchDebugResult(it, 3)
            }

            DebugType.ALL_READER2_RESULT_VERTICAL_PAGE -> baseActivity?.also {
                launchDebugResult(it, 1)
            }

            // Runs the same high-version check that SettingCallbacks runs when an update check
            // finishes.
            DebugType.FIND_HIGH_VERSION -> HighVersionChecker().check(act)

            DebugType.UPDATE_FROM_GPT_GP -> Toast.makeText(
                act,
                getString(R.string.all_reader2_update_from_gp_gpt),
                Toast.LENGTH_SHORT
            ).show()

            DebugType.CLEAR_REMOTE_CACHE -> {
                // The update preferences are reset only when the stored pi_lcac int is non-zero.
                // The key is then set to 0, and the last show time, show, ignore and remind
                // counts, last version and clicked flag are overwritten.
                if (KeyValueStore.getInstance(UpdatePrefs.getInstance(act).context).prefs.getInt("pi_lcac", 0) != 0) {
                    KeyValueStore.getInstance(UpdatePrefs.getInstance(act).context).putInt("pi_lcac", 0)
                    UpdatePrefs.getInstance(act).setLastShowTime(100000)
                    UpdatePrefs.getInstance(act).setShowCount(0)
                    UpdatePrefs.getInstance(act).setIgnoreCount(0)
                    UpdatePrefs.getInstance(act).setRemindCount(0)
                    UpdatePrefs.getInstance(act).setLastVersion(-2)
                    UpdatePrefs.getInstance(act).setClicked(false)
                }
            }
        }
    }

    // loads the result data in the background, then shows the result dialog of the given type
    private fun launchDebugResult(act: BaseActivity, type: Int) {
        // Runs in the activity's coroutine scope on the IO dispatcher. The checker's latest
        // version is passed as a string to loadResultData, and a null result yields an empty name
        // with null style and action. The dialog is created back on the main thread, with the
        // shared checker and updateHelper among its arguments.
        act.launch(Dispatchers.IO) {
            val version = updateHelper.checker.getLatestVersion().toString()
            val loaded = loadResultData(act, version)
            val data = ResultData(loaded?.name ?: "", "", loaded?.style, loaded?.action)
            withContext(Dispatchers.Main) {
                ResultRateDialog.create(act, updateHelper.checker, data, 0, null, type, updateHelper).show()
            }
        }
    }

    companion object {
        /**
         * Request code for the translation feedback activity. It lives in the companion object, so
         * every instance shares it.
         */
        private var requestTrans = 3245
    }
}
