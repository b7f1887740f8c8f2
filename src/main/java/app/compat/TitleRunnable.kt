package app.compat

import androidx.recyclerview.widget.RecyclerView
import app.search.FileSearchAdapter
import app.search.ItemRunnable

/**
 * Posted to a search row's title when the row is bound again: puts the highlighted name in it,
 * cut to its width, as [ItemRunnable] does for that kind.
 */
class TitleRunnable(
    kind: Int,
    item: FileSearchAdapter.AdapterData,
    holder: RecyclerView.ViewHolder,
    adapter: FileSearchAdapter
) : Runnable by ItemRunnable(item, holder, adapter, kind)
