// A stand-in for the myTarget ads SDK's promo-card list, because the SDK is not part of this build:
// no ad is loaded, so it only carries the card listener the app's dispatcher tells of a click.
package com.my.target.nativeads.views

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The SDK's list of promo cards; it shows no card here, as no ad is loaded. */
open class PromoCardRecyclerView(context: Context) : RecyclerView(context) {
    /** The list's card holder: its listener ([f]) is told which part of a card was clicked. */
    open class a_2 {
        @JvmField var f: Listener? = null
    }

    /** Told a click on a card: what was clicked ([kind]) and the card's view. */
    fun interface Listener {
        fun a(kind: Int, view: View)
    }
}
