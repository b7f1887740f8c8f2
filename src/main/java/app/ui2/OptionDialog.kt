package app.ui2

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.base2.BaseAppDialog
import app.dispatch3.DispatchRunnable
import app.filter.ViewClickHandler
import app.ui.dispatch.NewFeaturesTag
import app.ui.tag.TagAdapter
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.SafeFlexboxLayoutManager

/**
 * Asks which feature the user wants next: the tags wrap in a flexbox; ticking "New Feature" swaps
 * to a horizontal row with a search field for the user's own idea (ItemClickAction kind 1 does the
 * swap). Confirm logs the ticked tags under [from] and hands them to [onSubmit].
 *
 * [variant] is the caller's entry code (12 from the settings screen, 0 to 3 from the debug radio).
 */
class OptionDialog(
    val activity: Activity,
    val from: String,
    private val onSubmit: ((List<NewFeaturesTag>, String) -> Unit)?,
    val variant: Int?
) : BaseAppDialog(activity) {

    /** What the confirm button runs before the dialog closes. */
    interface Listener {
        fun onConfirm()
    }

    val tags: MutableList<NewFeaturesTag> = mutableListOf(
        NewFeaturesTag("New Feature", "new_feature", "new"),
        NewFeaturesTag("Scan", "scan", "scan"),
        NewFeaturesTag("PDF tools", "pdf_tools", "tools"),
        NewFeaturesTag("Edit PDF", "edit_pdf", "edit"),
        NewFeaturesTag("OCR", "ocr", "ocr"),
        NewFeaturesTag("Sign", "sign", "sign"),
        NewFeaturesTag("Other", "other", "other")
    )

    /** How many of [tags] are ticked; the tag click keeps it in step. */
    var selectedCount = 0

    var titleView: View? = null
    var defaultTitle: View? = null
    var recentView: View? = null
    var searchBar: View? = null
    var searchInput: EditText? = null
    var contentView: RecyclerView? = null
    var adapter: TagAdapter? = null
    var linearManager: LinearLayoutManager? = null
    var flexManager: SafeFlexboxLayoutManager? = null

    val listener: Listener = object : Listener {
        override fun onConfirm() {
            val picked = tags.filter { it.isSelect }
            val text = searchInput?.text?.toString()?.trim().orEmpty()
            picked.forEach { AnalyticsTracker.logAction("newfeature", "newfeature_${from}_${it.logName}") }
            onSubmit?.invoke(picked, text)
        }
    }

    init {
        setUpDialog()
    }

    override fun initViews() {}

    override fun getLayoutId(): Int = R.layout.dialog_option_tags

    override fun bindListeners() {
        titleView = findViewById(R.id.option_title)
        defaultTitle = findViewById(R.id.option_default_title)
        recentView = findViewById(R.id.option_recent)
        searchBar = findViewById(R.id.option_search_bar)
        searchInput = findViewById(R.id.option_search_input)
        contentView = findViewById(R.id.option_tags)
        flexManager = SafeFlexboxLayoutManager(activity).apply {
            flexDirection = 0
            flexWrap = 1
            justifyContent = 0
        }
        val tagAdapter = TagAdapter(ArrayList(tags), TagAdapter.TagListener(this))
        adapter = tagAdapter
        contentView?.layoutManager = flexManager
        contentView?.adapter = tagAdapter
        titleView?.post(DispatchRunnable(this, 1))
        findViewById<View>(R.id.option_confirm)?.setOnClickListener { ViewClickHandler(this, 15).invoke(it) }
        findViewById<View>(R.id.option_close)?.setOnClickListener { dismiss() }
    }

    /** Builds the dialog the settings screen opens. */
    object SettingDialogFactory {
        fun create(activity: Activity, from: String, onSubmit: ((List<NewFeaturesTag>, String) -> Unit)?, variant: Int?) =
            OptionDialog(activity, from, onSubmit, variant)
    }
}
