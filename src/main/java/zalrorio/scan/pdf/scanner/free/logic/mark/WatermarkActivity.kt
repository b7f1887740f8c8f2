package zalrorio.scan.pdf.scanner.free.logic.mark

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.watermark.Session
import app.watermark.WatermarkPicRcvAdapter
import watermark.WatermarkData
import zalrorio.scan.pdf.scanner.free.R

/**
 * The watermark screen of a saved document (started with its id under "b"): every page in one
 * list, one watermark for all of them. The done button ([finishPreview]) saves it to the pages
 * when it was changed; back leaves without saving.
 */
class WatermarkActivity : Session() {

    /** The page list; the dispatchers hand it the precomputed page heights. */
    var markRenderer: WatermarkPicRcvAdapter? = null
    var isDoneClicked = false

    /** The watermark set on every page by this screen, once [changed]. */
    private var pagesWatermark: WatermarkData? = null
    private var changed = false

    override fun getLayoutId() = R.layout.activity_watermark_pic

    override fun getFeatureTag() = "wm"

    override fun getResultCode() = Activity.RESULT_OK

    override fun initViews() {
        super.initViews()
        findViewById<View?>(R.id.iv_close)?.setOnClickListener { onBackPressed() }
        findViewById<View?>(R.id.vp_preview)?.visibility = View.GONE
        confirmButton?.setOnClickListener {
            isDoneClicked = true
            finishPreview()
        }
    }

    override fun initData() {
        functionType = intent.getIntExtra("a", 1)
        aiDocument = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra("b", 0L))
        aiDocument?.getFileListForContext(this)?.let(files::addAll)
        super.initData()
        markRenderer = WatermarkPicRcvAdapter(this, files)
        findViewById<RecyclerView?>(R.id.rv_items_list)?.apply {
            layoutManager = LinearLayoutManager(this@WatermarkActivity)
            adapter = markRenderer
        }
        refreshPageState()
    }

    fun finishPreview() {
        if (changed) finishWithWatermark() else finish()
    }

    override fun watermarkOfPage(index: Int): WatermarkData? =
        if (changed) pagesWatermark else super.watermarkOfPage(index)

    override fun hasWatermarkInAnyPage() = markRenderer?.hasWatermark() == true

    override fun updateWatermarkState() = hasWatermarkInAnyPage()

    override fun cacheCurrentWatermark() {
        cachedWatermark = if (changed) pagesWatermark else files.firstOrNull()?.getWatermarkData()
    }

    override fun onWatermarkDataChanged(data: WatermarkData?, clear: Boolean) {
        pagesWatermark = data?.copy()
        changed = true
        markRenderer?.applyWatermarkToAll(data)
    }

    override fun onWatermarkCleared() {
        onWatermarkDataChanged(null, true)
        refreshPageState()
    }

    override fun loadWatermarkData() {
        currentWatermark = AppSettings.getInstance(this).getWatermark()
            ?: WatermarkData(getString(R.string.app_name_title))
    }

    override fun restoreWatermarkData() {
        onWatermarkDataChanged(cachedWatermark, false)
    }
}
