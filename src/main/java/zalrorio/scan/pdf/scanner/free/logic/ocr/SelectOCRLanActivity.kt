package zalrorio.scan.pdf.scanner.free.logic.ocr

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.filedata.AppSettings
import app.filter.ViewClickHandler
import app.ocr.LanguageAdapter
import zalrorio.scan.pdf.scanner.free.R

/**
 * The recognition languages as a screen: the saved languages start checked; confirm
 * (ViewClickHandler 10) saves the picked ones and answers 578 with their codes under "b"; close
 * leaves with nothing.
 */
class SelectOCRLanActivity : BaseAppActivity() {
    lateinit var adapter: LanguageAdapter

    override fun getLayoutId(): Int = R.layout.ocr_language_setting

    override fun initViews() {
        adapter = LanguageAdapter(this, AppSettings.getInstance(this).getOcrLanguageList(), null)
        findViewById<RecyclerView>(R.id.recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<View>(R.id.iv_dialog_close)?.setOnClickListener { finish() }
        findViewById<View>(R.id.tv_confirm)?.setOnClickListener { ViewClickHandler(this, 10).invoke(it) }
    }

    override fun initData() {}
}
