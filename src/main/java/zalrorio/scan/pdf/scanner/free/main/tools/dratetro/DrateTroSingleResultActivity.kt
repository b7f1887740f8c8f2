/*
 * Reads the .docx path from the intent in initViews and wires each button, then shows only the
 * file's name in initData. Opening goes through openResult, which turns the path into a content
 * URI from the app's own FileProvider and hands it to any viewer for the Word type. A missing file
 * and a missing viewer both end in the same error toast. The folder button, the bar's close and
 * its "no" go through shared click handlers, while "yes" only hides the bar.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.dratetro

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import app.action.ActionClickListenerP
import app.action.ClickHandler
import app.base2.BaseAppActivity
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import com.airbnb.lottie.LottieAnimationView
import java.io.File
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showToast

/**
 * The result of turning a PDF into a Word file: the .docx's name, buttons to open it or show its
 * folder, and a "was this good?" bar ([satisfyLayout]) whose "no" asks for feedback.
 */
class DrateTroSingleResultActivity : BaseAppActivity() {

    var satisfyLayout: View? = null
    var lottieView: LottieAnimationView? = null
    var resultPath = ""

    override fun getLayoutId(): Int = R.layout.activity_dratetro_single_result

    override fun initViews() {
        // A missing extra leaves an empty path rather than null, so the File calls below never get
        // null.
        resultPath = intent.getStringExtra(EXTRA_RESULT_PATH).orEmpty()
        satisfyLayout = findViewById(R.id.dratetro_satisfy)
        lottieView = findViewById(R.id.dratetro_lottie)
        findViewById<View>(R.id.dratetro_close).setOnClickListener { finish() }
        ViewUtils.setOnClick(findViewById(R.id.dratetro_folder)) { ActionClickListenerP(this, 15).invoke(it) }
        ViewUtils.setOnClick(findViewById(R.id.dratetro_satisfy_close)) { ClickHandler(this, 10).invoke(it) }
        ViewUtils.setOnClick(findViewById(R.id.dratetro_satisfy_no)) { ViewClickHandler(this, 7).invoke(it) }
        // INVISIBLE hides the bar but keeps its space, so the views around it do not shift.
        findViewById<View>(R.id.dratetro_satisfy_yes).setOnClickListener { satisfyLayout?.visibility = View.INVISIBLE }
        findViewById<View>(R.id.dratetro_open).setOnClickListener { openResult() }
    }

    override fun initData() {
        findViewById<AppCompatTextView>(R.id.dratetro_name).text = File(resultPath).name
    }

    /** Opens the .docx in an app that reads Word files. */
    private fun openResult() {
        val file = File(resultPath)
        // Checked first so that a moved or deleted result shows the error instead of starting a
        // viewer.
        if (!file.exists()) {
            showToast(this, getString(R.string.tools_generic_error))
            return
        }
        // The authority has to match the provider the app declares, and getUriForFile throws if
        // the file lies outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, DOCX_TYPE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(view)
        } catch (e: ActivityNotFoundException) {
            showToast(this, getString(R.string.tools_generic_error))
        }
    }

    companion object {
        const val EXTRA_RESULT_PATH = "result_path"
        private const val DOCX_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

        fun start(activity: Activity, resultPath: String) {
            activity.startActivity(Intent(activity, DrateTroSingleResultActivity::class.java).putExtra(EXTRA_RESULT_PATH, resultPath))
        }
    }
}
