/*
 * Rebuilds the compress results from four parallel intent extras and shows them in a list through
 * CompressResultAdapter. The companion's start writes those extras from a list of
 * PdfCompressModel, and initViews reads them back index by index, so both sides must use the same
 * keys and the same order. Close, open and share each go to a handler chosen by its kind number,
 * and open and share start out disabled.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.compress

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.CompressResultAdapter
import app.action.PdfCompressModel
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.filter.ViewClickHandler
import app.ui.actions.ClickHandler
import app.ui.click.ClickActionHandler2
import zalrorio.scan.pdf.scanner.free.R

/**
 * The results of compressing several PDFs: one row each with its sizes; the checked rows can be
 * shared, and one checked row opened in the reader.
 */
class PDFCompressMultipleResultActivity : BaseAppActivity() {

    lateinit var toolsCompressResultAdapter: CompressResultAdapter
    var openButton: View? = null
    var actionButton: View? = null

    override fun getLayoutId(): Int = R.layout.activity_pdf_compress_multiple_result

    override fun initViews() {
        val origins = intent.getStringArrayListExtra(EXTRA_ORIGIN_PATHS).orEmpty()
        val outputs = intent.getStringArrayListExtra(EXTRA_COMPRESS_PATHS).orEmpty()
        // A missing size array becomes an empty one rather than null, so a screen started without
        // extras shows no rows.
        val originSizes = intent.getLongArrayExtra(EXTRA_ORIGIN_SIZES) ?: LongArray(0)
        val outputSizes = intent.getLongArrayExtra(EXTRA_COMPRESS_SIZES) ?: LongArray(0)
        // The origin paths set the row count. A shorter output list or size array fills each
        // missing index with an empty path or 0; for example, three origins and two origin sizes
        // give the third row an origin size of 0.
        val results = origins.mapIndexed { i, origin ->
            PdfCompressModel(origin, outputs.getOrNull(i).orEmpty()).apply {
                originFileSize = originSizes.getOrElse(i) { 0L }
                compressFileSize = outputSizes.getOrElse(i) { 0L }
            }
        }
        toolsCompressResultAdapter = CompressResultAdapter(this, results)
        val list = findViewById<RecyclerView>(R.id.compress_result_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = toolsCompressResultAdapter
        openButton = findViewById(R.id.compress_result_open)
        actionButton = findViewById(R.id.compress_result_share)
        ViewUtils.setOnClick(findViewById(R.id.compress_result_close)) { ClickHandler(this, 25).invoke(it) }
        // Kind 99 is ClickActionHandler2's last branch, which opens the checked result.
        ViewUtils.setOnClick(openButton) { ClickActionHandler2(this, 99).invoke(it) }
        ViewUtils.setOnClick(actionButton) { ViewClickHandler(this, 3).invoke(it) }
    }

    override fun initData() {
        // Nothing is checked yet: open and share wait for a check.
        openButton?.isEnabled = false
        openButton?.alpha = 0.3f
        actionButton?.isEnabled = false
        actionButton?.alpha = 0.3f
    }

    companion object {
        const val EXTRA_ORIGIN_PATHS = "origin_paths"
        const val EXTRA_COMPRESS_PATHS = "compress_paths"
        const val EXTRA_ORIGIN_SIZES = "origin_sizes"
        const val EXTRA_COMPRESS_SIZES = "compress_sizes"

        /**
         * All four extras are mapped from the same models in the same order, so index i in each
         * belongs to one file. A null compressed path is sent as an empty string.
         */
        fun start(activity: Activity, models: List<PdfCompressModel>) {
            val intent = Intent(activity, PDFCompressMultipleResultActivity::class.java)
                .putStringArrayListExtra(EXTRA_ORIGIN_PATHS, ArrayList(models.map { it.originPath }))
                .putStringArrayListExtra(EXTRA_COMPRESS_PATHS, ArrayList(models.map { it.compressPath.orEmpty() }))
                .putExtra(EXTRA_ORIGIN_SIZES, models.map { it.originFileSize }.toLongArray())
                .putExtra(EXTRA_COMPRESS_SIZES, models.map { it.compressFileSize }.toLongArray())
            activity.startActivity(intent)
        }
    }
}
