package app.tools.click

import androidx.recyclerview.widget.RecyclerView

/**
 * The list adapter of a [BaseFragment] page: [items] are the rows shown, copied from the given
 * list; [query] is the search text the rows were picked with, empty when none.
 */
abstract class BaseRecyclerAdapter<T>(list: ArrayList<T>, val fragment: BaseFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: ArrayList<T> = ArrayList(list)

    var query: String = ""

    /** Lets a subclass reorder the rows in place once [items] is rebuilt. */
    open fun onItemsChanged(list: ArrayList<T>) {}
}
