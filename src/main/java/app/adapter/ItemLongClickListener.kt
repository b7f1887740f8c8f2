package app.adapter

import android.view.View

/** A long press on a row of the page grid is taken here, so it does not end as a click. */
class ItemLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
