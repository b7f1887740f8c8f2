/*
 * Shows the PDF-to-image file picker by hosting a ToolsPDFSelectFragment under the tag "jpg", and
 * logs which entry point opened it. It is in debug builds that the show event is written to a
 * local log file; otherwise it goes to EventTracker. The shared FileSelectEvents.selectPageOpened
 * flag is raised on first open and on every new intent. An OK result for request 1210 is passed to
 * the caller and closes the page. On Android 11 and later, resuming without all-files access backs
 * out of the page.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img

import logfile.FileLogger as DebugEventRecorder
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import baseui.BaseActivity
import callback.PdfSelectCallback
import analytics.EventLogger
import debug.DebugLog as LogUtil
import appconfig.AnalyticsConfig as DebugConfig
import event.FileSelectEvents
import app.compat.setOnSafeClickListener as setSafeClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import app.fileutil.PermissionUtil
import tracking.EventTracker

/**
 * Tools 中转 Activity，直接加载 PdfToImgSelectFragment。
 */
class ToolsPDF2ImgSelectActivity : BaseActivity() {

    companion object {
        /**
         * Puts the "isFromTools" flag that readIntentExtras and onNewIntent read back, defaulting
         * to false when absent.
         */
        fun start(context: Activity, isFromTools: Boolean) {
            val intent = Intent(context, ToolsPDF2ImgSelectActivity::class.java)
            intent.putExtra("isFromTools", isFromTools)
            context.startActivity(intent)
        }
    }

    private val ivClose by lazy { findViewById<View>(R.id.iv_close) }
    private val ivSelectAll by lazy { findViewById<AppCompatImageView>(R.id.iv_select_all) }

    /**
     * Carried across recreation under "rs_tsk_id"; it stays 0 unless a saved state holds that key.
     */
    private var taskId : Long = 0
    private var isFromTools = false

    override fun getLayoutResId(): Int =
        R.layout.activity_tools_pdf_to_img

    override fun readIntentExtras() {
        // Raised before anything else so observers of this shared flag see the picker as open.
        FileSelectEvents.selectPageOpened.value = true
        isFromTools = intent.getBooleanExtra("isFromTools", false)
    }

    override fun initView() {
        // 打点：pdf2img_fileselect_show_<tools/home>
        val eventKey = "pdf2img_fileselect_show_${if (isFromTools) "tools" else "home"}"
        val app = EventLogger.application
        // With no application available the event is dropped entirely.
        if (app != null) {
            // 调试模式下只记录，不上报
            if (DebugConfig.isDebug) {
                val content = "Analytics_Event = tools_pass_pdf2img $eventKey"
                GlobalScope.launch(Dispatchers.IO) {
                    DebugEventRecorder.write(app, content)
                }
                LogUtil.d("NO EVENT = tools_pass_pdf2img $eventKey")
            } else {
                EventTracker.logEvent(app, "tools_pass_pdf2img", "action", eventKey)
            }
        }
        setStatusBarColor(Color.parseColor("#E9EBF0"), true)
        findViewById<AppCompatTextView>(R.id.tv_title_settings).text =
            getString(R.string.ps_pdf_to_jpg_title2)
        findViewById<View>(R.id.iv_select_close).visibility = View.GONE
        ivSelectAll.visibility = View.GONE

        ivClose.setSafeClickListener { onBackPressed() }

        // 直接加载选择 Fragment；重建时复用已恢复的 "jpg" Fragment
        val f = supportFragmentManager.findFragmentByTag("jpg") as? ToolsPDFSelectFragment ?: ToolsPDFSelectFragment()
        // Set on every initView because a fragment rebuilt by the framework comes back without
        // this property; the callback is bound to this activity instance.
        f.itemActionListener = PdfSelectCallback(this)
        // Adding only when not yet attached keeps a restored fragment from being stacked twice in
        // fl_container.
        if (!f.isAdded) supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, f, "jpg")
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is ignored and the page stays open.
        if (requestCode == 1210 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        FileSelectEvents.selectPageOpened.value = true
        // Overwrites the flag from the new intent, so a later open from home resets it to false.
        isFromTools = intent?.getBooleanExtra("isFromTools", false) ?: false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Checking the key first leaves taskId unchanged when the saved state never stored it.
        if (savedInstanceState.containsKey("rs_tsk_id")) {
            taskId = savedInstanceState.getLong("rs_tsk_id", -1L)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on each resume, so revoking all-files access in settings and returning closes
        // the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val manageStorag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                !Environment.isExternalStorageManager()
            } else {
                !PermissionUtil.hasPermissions(this, PermissionUtil.storagePermissions)
            }
            if (manageStorag) {
                onBackPressed()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the value is part of the bundle the framework saves.
        outState.putLong("rs_tsk_id", taskId)
        super.onSaveInstanceState(outState)
    }
}
