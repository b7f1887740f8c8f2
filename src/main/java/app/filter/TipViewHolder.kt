package app.filter

import android.view.View

/** Holds a tip shown over the filter screen; [hide] takes it away. */
class TipViewHolder(val tipView: View) {
    fun hide() {
        tipView.visibility = View.GONE
    }
}
