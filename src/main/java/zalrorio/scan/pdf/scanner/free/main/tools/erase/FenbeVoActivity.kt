package zalrorio.scan.pdf.scanner.free.main.tools.erase

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.BaseSubscriptionFragment
import app.filedata.FileDataRepo
import app.ui.dispatch.DialogActionListener
import fenbevo.AiDocumentAdapter
import zalrorio.scan.pdf.scanner.free.R

/**
 * The erase tool's search: the scanned documents whose name holds the typed text, listed by
 * [AiDocumentAdapter]; a document's row opens it, its more button renames, moves or deletes it,
 * and its share button shares it through the screen's file actions.
 */
class FenbeVoActivity : BaseSubscriptionFragment() {

    val searchTextET: AppCompatEditText by lazy { findViewById(R.id.fenbevo_search_input) }
    private val emptyView: View by lazy { findViewById(R.id.fenbevo_empty) }
    lateinit var adapter: AiDocumentAdapter

    override fun getLayoutResId(): Int = R.layout.activity_fenbevo_search

    override fun initViews() {
        adapter = AiDocumentAdapter(this, this)
        val list = findViewById<RecyclerView>(R.id.fenbevo_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<View>(R.id.fenbevo_back).setOnClickListener { finish() }
        findViewById<View>(R.id.fenbevo_clear).setOnClickListener(DialogActionListener(this, 21))
        searchTextET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = refreshSearch()
        })
    }

    override fun initData() = reloadDocuments()

    /** Runs the search again with the text now in the box. */
    fun refreshSearch() = reloadDocuments()

    /** Lists the documents whose name holds the query (ignoring case); an empty query lists none. */
    fun reloadDocuments() {
        val query = searchTextET.text?.toString()?.trim().orEmpty()
        adapter.query = query
        adapter.documents.clear()
        if (query.isNotEmpty()) {
            FileDataRepo.getInstance(this).aiDocuments
                .filterTo(adapter.documents) { it.displayName.contains(query, ignoreCase = true) }
        }
        @Suppress("NotifyDataSetChanged")
        adapter.notifyDataSetChanged()
        emptyView.visibility = if (query.isNotEmpty() && adapter.documents.isEmpty()) View.VISIBLE else View.GONE
    }
}
