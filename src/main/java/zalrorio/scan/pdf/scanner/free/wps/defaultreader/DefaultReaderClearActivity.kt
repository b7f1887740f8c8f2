/*
 * Shows a full-screen prompt about clearing or changing the default app for a file, and picks its
 * title and button texts from device checks in RomUtils. ClearActivityStarter puts the file path
 * in the intent, and initViews turns that path into a MediaFileModel. initData then derives a
 * lowercased file name and a target package from the model, and uses them in analytics events and
 * in the button action. A show event is logged from initData, and a close event is logged on back
 * press.
 */
package zalrorio.scan.pdf.scanner.free.wps.defaultreader

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.defaultreader.DefaultReaderHelper
import app.defaultreader.RomUtils
import app.window.WindowUtils
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.normalizeFileName
import zalrorio.scan.pdf.scanner.free.utils.setColoredText
import java.io.File

class DefaultReaderClearActivity : BaseAppActivity() {
    companion object {
        const val DEFAULT_DEBUG_TYPE = 0
    }

    object ClearActivityStarter {
        /**
         * Only the model's filePath goes into the extras, under the key that initViews reads back,
         * so the two keys must change together.
         */
        fun start(
            activity: Activity,
            debugType: Int = DEFAULT_DEBUG_TYPE,
            mediaFileModel: MediaFileModel = MediaFileModel()
        ) {
            val intent = Intent(activity, DefaultReaderClearActivity::class.java)
            intent.putExtra("debug_type_key", debugType)
            intent.putExtra("extra_str_media_path", mediaFileModel.filePath)
            activity.startActivity(intent)
        }
    }

    /**
     * Null until initViews assigns it; every later read goes through a null-safe call or falls
     * back to a new MediaFileModel.
     */
    private var mediaFileModel: MediaFileModel? = null

    override fun getLayoutId(): Int = R.layout.activity_layout_set_default_reader_clear

    override fun initViews() {
        // When the path extra is absent, an empty string is used instead of failing.
        mediaFileModel = MediaFileModel.Factory.fromFile(
            File(intent.getStringExtra("extra_str_media_path") ?: "")
        )
        window.setLayout(-1, -1)
    }

    override fun initData() {
        val tv: AppCompatTextView = findViewById(R.id.tv)
        val btnTxt: AppCompatTextView = findViewById(R.id.btn_txt)
        val ivPic: View = findViewById(R.id.iv_btn)

        // Null when there is no model or path; the string concatenations below then write the text
        // null into the event names.
        val fileName = mediaFileModel?.filePath?.normalizeFileName()?.lowercase()
        val targetPackage = DefaultReaderHelper.resolveDefaultPackageFor(this, mediaFileModel ?: MediaFileModel())

        // Back press finishes the activity and then logs a close event. Its last segment names the
        // device case, and the first matching check wins: set when default setting is possible,
        // else clear for a xiaomi manufacturer, else open when settings must be opened, else
        // other.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
                AnalyticsTracker.logAction("default_reader_clear",
                    "default_reader_clear_second_close_" + fileName + "_" + targetPackage + "_" +
                            when {
                                RomUtils.isDefaultSettingPossible() -> "set"
                                "xiaomi".equals(RomUtils.manufacturer, ignoreCase = true) -> "clear"
                                RomUtils.isOpenSettingsNeeded() -> "open"
                                else -> "other"
                            }
                )
            }
        })
        findViewById<View>(R.id.btn_layout)?.let { button ->
            ViewUtils.setDebouncedClick(button, 600L) {
                mediaFileModel?.let { DefaultReaderHelper.launchSetDialog(this, fileName, it) }
            }
        }
        DebugChecks.check(this)

        // The same device checks as the close event, tested here in the order set-possible,
        // open-settings, xiaomi. In the fallback case only the title is set, so btnTxt keeps its
        // layout text and the image is removed from the layout.
        when {
            RomUtils.isDefaultSettingPossible() -> {
                tv.setColoredText(getString(R.string.clear_default_reader_title_not_set), getColor(R.color.black_62_pr))
                btnTxt.setColoredText(getString(R.string.clear_default_reader_content_not_set), getColor(R.color.black_62_pr))
                ivPic.visibility = View.VISIBLE
            }
            RomUtils.isOpenSettingsNeeded() -> {
                tv.setColoredText(getString(R.string.clear_default_reader_android_open), getColor(R.color.black_62_pr))
                btnTxt.setColoredText(getString(R.string.clear_default_reader_content_tap_open), getColor(R.color.black_62_pr))
                ivPic.visibility = View.VISIBLE
            }
            "xiaomi".equals(RomUtils.manufacturer, ignoreCase = true) -> {
                tv.setColoredText(getString(R.string.clear_default_reader_title_xiaomi), getColor(R.color.black_62_pr))
                btnTxt.setColoredText(getString(R.string.clear_default_reader_content_xiaomi), getColor(R.color.black_62_pr))
                ivPic.visibility = View.VISIBLE
            }
            else -> {
                tv.setColoredText(getString(R.string.clear_default_reader_title_not_set), getColor(R.color.black_62_pr))
                ivPic.visibility = View.GONE
            }
        }

        // The show event ends with the vendor status from DefaultReaderHelper rather than the
        // set/clear/open/other case that the close event uses.
        val vendorStatus = DefaultReaderHelper.getVendorStatus()
        AnalyticsTracker.logAction("default_reader_clear", "default_reader_clear_second_show_" + fileName + "_" + targetPackage + "_" + vendorStatus)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Sticky immersive full-screen layout with the navigation bar hidden
        window.decorView.systemUiVisibility = 5122
        window.addFlags(1024)
        window.addFlags(67108864)
        if (Build.VERSION.SDK_INT >= 28) WindowUtils.applyShortEdgesCutout(window.attributes)
    }

    /**
     * Portrait lock is requested on every API level except 26.
     */
    override fun isPortraitLocked(): Boolean = Build.VERSION.SDK_INT != 26
}
