package zalrorio.scan.pdf.scanner.free.splash.tools

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.filedata.AppSettings
import app.tools.FeatureAdapter
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity

/**
 * The guide's last step: the user picks the tools they want on the home screen (up to seven);
 * next (ViewClickHandler kind 23) keeps the choice and opens the main screen as coming from the
 * guide (and marks the guide as shown).
 */
class ToolsGuideActivity : BaseAppActivity() {
    var featureAdapter: FeatureAdapter? = null

    private lateinit var nextView: AppCompatTextView

    override fun getLayoutId(): Int = R.layout.activity_tools_guide

    override fun initViews() {
        val adapter = FeatureAdapter(this, this)
        featureAdapter = adapter
        findViewById<RecyclerView>(R.id.rv_tools_features).apply {
            layoutManager = GridLayoutManager(this@ToolsGuideActivity, adapter.spanCount)
            this.adapter = adapter
        }
        nextView = findViewById(R.id.tv_tools_next)
        ViewUtils.setOnSingleClickListener(nextView, 600L, ViewClickHandler(this, 23))
    }

    override fun initData() = Unit

    /** Marks next as chosen-from once at least one tool is picked. */
    fun onSelectedCountChanged(count: Int) {
        nextView.isSelected = count > 0
    }

    fun goNext() {
        // The guide is done: later runs go from the splash straight to the main screen.
        AppSettings.getInstance(this).setShowGuide(false)
        // Start type 2: the main screen was reached through the guide.
        MainActivity.start(this, startType = 2)
        finish()
    }
}
