package app.search

import android.widget.EditText
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ai.rename.AiListState.Selection
import app.home.AiFolderAdapter

/**
 * Searches the folders and documents of the home list ([docSource]) by name; with no documents
 * the empty state shows instead. The matches go to the fragment's view model.
 */
class SearchFragment : Fragment() {

    /** The matches of the last search. */
    class Results : ViewModel() {
        val items = MutableLiveData<List<Selection>>()
    }

    var docSource: AiFolderAdapter? = null
    var searchInput: EditText? = null
    var emptyIcon: View? = null
    var emptyView: View? = null
    /** The mode the last search ran in, as the caller gave it. */
    var searchMode = 0

    fun getViewModel(): Results = ViewModelProvider(this)[Results::class.java]

    /** Keeps the rows whose folder or document name contains [query], ignoring case. */
    fun performSearch(query: String, items: List<Selection>?, mode: Int) {
        searchMode = mode
        val found = items.orEmpty().filter { row ->
            val name = row.folder?.displayName ?: row.document?.displayName
            name != null && name.contains(query, ignoreCase = true)
        }
        getViewModel().items.value = found
        val empty = if (found.isEmpty()) View.VISIBLE else View.GONE
        emptyIcon?.visibility = empty
        emptyView?.visibility = empty
    }
}
