package app.tools.click

import androidx.recyclerview.widget.RecyclerView

/** A page whose list the host screen reaches, e.g. to scroll it. */
interface RecyclerHost {
    fun getRecyclerView(): RecyclerView?
}
