// A stand-in for internal classes of the myTarget ads SDK (their obfuscated names in the app's
// build), because the SDK is not part of this build: no ad is loaded, so these only carry the
// state and callbacks the app's dispatchers touch.
package com.my.target

import android.content.Context
import android.view.ViewGroup
import java.lang.ref.WeakReference
import tracking.AdErrorCode
import tracking.AdEvent

/** The SDK's ad-context loader: [e] loads the metrics for a context; [d] hears the outcome once. */
open class T {
    @JvmField var d: b? = null

    /** Loads nothing here: no ad context is fetched, so [callback] is not called. */
    fun e(request: H_2, context: Context, callback: Any?) {}

    /** Told how a load ended: the event, or the error that stopped it. */
    interface b {
        fun j(event: AdEvent?, error: AdErrorCode?)
    }
}

/** The SDK's ad view host; [p] starts its pending step, which does nothing here. */
open class d_2 {
    fun p() {}
}

/** The SDK's view that tells a step listener which item was chosen. */
open class f1_2 {
    /** Told that the host's step came round. */
    interface a_2 {
        fun b()
    }
}

/** The SDK's item view: its listener ([b]) is told the index of a click. */
open class w_2 {
    interface b {
        fun b(index: Int)
    }
}

/** The SDK's native ad card: its ad ([b_4]) and the banner it opens ([d]); nothing loads here. */
open class q_2 {
    /** The card's ad: whether it is already opening ([d]); [b] opens it, which does nothing here. */
    open class Ad {
        fun d(): Boolean = false
        fun b(context: Context) {}
    }

    @JvmField var b_4: Ad? = null
    @JvmField var d: Any? = null

    /** Told whether the card's view is shown. */
    interface a_2 {
        fun a(shown: Boolean)
    }
}

/** The SDK's banner holder; [b] is its open full-screen dialog, if any (never, as no ad loads). */
open class b {
    /** A dialog of the banner; [a] closes it. */
    interface Dialog {
        fun a(dismiss: Boolean)
    }

    @JvmField var b: Dialog? = null

    /** Told the context the banner is attached in. */
    interface b_2 {
        fun a(context: Context)
    }
}

/**
 * The SDK's in-stream ad slot: its container ([g]) and section data ([a]), the view made for it
 * ([f]), the container held weakly ([d]), its viewability tracker ([b]) and whether the container
 * is handed to the tracker ([i]).
 */
open class D_2(@JvmField val g: ViewGroup, @JvmField val a: Section) {
    /** The slot's section and its settings. */
    class Section(@JvmField val section: Any?, @JvmField val settings: Any?)

    @JvmField var f: Any? = null
    @JvmField var d: WeakReference<ViewGroup>? = null
    @JvmField var b: l_2? = null
    @JvmField var i: Boolean = false
}

/** The SDK's view factory for a slot; it makes no view here, as no ad is loaded. */
open class V_2 {
    companion object {
        @JvmStatic
        fun a(data: D_2.Section, kind: Int, listener: Any?, context: Context): Any? = null
    }
}

/** The SDK's full-screen dialog host: its listener ([d_2.b]) is told to close the dialog. */
open class j0_2 {
    interface d_2 {
        fun b()
    }
}

/** The SDK's MRAID expand step: the ad view it expands ([a]) and the dialog it opened ([d]). */
open class f0_2 {
    class c_2(@JvmField val a: AdView, @JvmField val d: android.app.Dialog)

    /** The ad's web view: [k] loads markup, [g] reports a failed command; nothing loads here. */
    open class AdView {
        fun k(markup: String?) {}
        fun g(command: String, message: String) {}
    }
}
