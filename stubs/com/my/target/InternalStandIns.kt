// A stand-in for internal classes of the myTarget ads SDK (their obfuscated names in the app's
// build), because the SDK is not part of this build: the steps the app calls do nothing.
package com.my.target

/**
 * The SDK's video and image loader: [b] registers a listener for a url and tells whether that url
 * is already loading; [a] hands the saved file's path (null on failure) to the url's video
 * listeners, or ends the url's image load (no image is loaded here).
 */
open class B0_2 {
    private val waiting = HashMap<String?, MutableList<Any?>>()

    fun b(url: String?, listener: y0_2.a?): Boolean = b(url, listener as Any?)

    @Synchronized
    fun b(url: String?, listener: Any?): Boolean {
        val list = waiting[url]
        if (list != null) {
            list.add(listener)
            return true
        }
        waiting[url] = mutableListOf(listener)
        return false
    }

    fun a(url: String?, path: String?) {
        val list = synchronized(this) { waiting.remove(url) } ?: return
        for (listener in list) (listener as? y0_2.a)?.a(path)
    }

    fun a(url: String?, image: android.graphics.Bitmap?) {
        synchronized(this) { waiting.remove(url) }
    }
}

/** The SDK's video cache requests; [a] is told where a video was saved (null on failure). */
open class y0_2 {
    fun interface a {
        fun a(path: String?)
    }
}

/**
 * The SDK's banner and video host: its view or player ([d]), the ad shown in it ([j]), the loader
 * that asks for ads ([c]) with its request ([a]) and whether it is playing ([o]); [k] lets go of
 * the shown ad. No ad is loaded here.
 */
open class B_2(@JvmField val d: AdView) {
    /** The banner's view: [e] tells it whether it is shown, [f] stops its content. */
    open class AdView(context: android.content.Context) : android.widget.FrameLayout(context) {
        fun e(shown: Boolean) {}
        fun f() {}
    }

    /** An ad shown in the banner; [c] releases it. */
    open class Shown {
        fun c() {}
    }

    /** Asks for banner ads; [j] loads none here. */
    open class Loader {
        fun j(request: Any?, context: android.content.Context) {}
    }

    @JvmField var j: Shown? = null
    @JvmField val c = Loader()
    @JvmField var a: Any? = null
    @JvmField var o: Boolean = false

    fun k() {
        j = null
    }
}

/** The SDK's image loader. */
open class J0_2 : B0_2()

/**
 * The SDK's full-screen video dialog for a media ad's presenter; as no ad is ever loaded here, it
 * is never opened with one.
 */
open class P_2(presenter: Any?, context: android.content.Context) : android.app.Dialog(context)

/** An SDK card; its click handler ([p]) is told which control was clicked. */
open class c1 {
    @JvmField var p: Any? = null
}

/**
 * An SDK view; its listener ([u]) is told when its control is clicked, its item listener ([s])
 * which item was clicked.
 */
open class d9_2 {
    @JvmField var u: Listener? = null
    @JvmField var s: w_2.b? = null

    /** Told that the view's control was clicked. */
    interface Listener {
        fun c()
    }
}

/** An SDK view host; its listener ([A]) is told when its close control is clicked. */
open class l9_2 {
    @JvmField var A: Listener? = null

    /** Told that the host's close control was clicked. */
    fun interface Listener {
        fun c()
    }
}

/**
 * An SDK step holder; its steps do nothing here. Made for a slot's section and settings it is the
 * slot's viewability tracker: [d] hands it the container, [f] stops it.
 */
open class l_2 {
    constructor()

    constructor(section: Any?, settings: Any?, enabled: Boolean)

    fun d(container: android.view.View) {}

    fun f() {}

    companion object {
        @JvmStatic fun a(vararg args: Any?) {}

        /** How much of [view] is on screen, in percent of its area (0 when not shown). */
        @JvmStatic fun a(view: android.view.View): Double {
            val area = view.width.toDouble() * view.height
            val rect = android.graphics.Rect()
            if (area <= 0.0 || !view.isShown || !view.getGlobalVisibleRect(rect)) return 0.0
            return rect.width().toDouble() * rect.height() / area * 100.0
        }
    }
}

/** The SDK's media ad view: its controls ([g]) and video presenter ([o]); no ad is shown here. */
open class o0_2 {
    /** The view's controls: whether they are shown ([a]); a click ([b]) does nothing here. */
    class Controls {
        @JvmField var a: Boolean = false
        fun b(kind: Int, view: android.view.View?) {}
    }

    /**
     * The video presenter: the context it was made with ([t]), its audio-focus listener ([d]),
     * whether full screen is off ([w]), its play state ([q]) and whether its dialog is open ([n]);
     * [j] closes it.
     */
    class Presenter {
        @JvmField var t: java.lang.ref.WeakReference<*>? = null
        @JvmField val d = android.media.AudioManager.OnAudioFocusChangeListener { }
        @JvmField var w = false
        @JvmField var q = 0
        @JvmField var n = false
        fun j() {
            n = false
        }
    }

    @JvmField val g = Controls()
    @JvmField val o = Presenter()
}

/**
 * The SDK's standard (banner) ad engine for the view [a]: [b] shows a loaded response (nothing is
 * loaded here); while refreshing is on ([h]) its task [d] runs again after [i] milliseconds.
 */
open class p0_2(@JvmField val a: android.view.View) {
    @JvmField var h: Boolean = false
    @JvmField var i: Int = 0
    @JvmField val d = Runnable { }

    fun b(response: ads.StandardAdResponse) {}
}

/** The SDK's video loader instance the app's background task drives. */
open class s0_2 : B0_2()

/**
 * The click handler of the SDK's card list: [f] reaches the list ([Click.this$0]), which tells its
 * listener ([CardList.V0]) the card clicked unless it is moving ([CardList.U0]).
 */
open class x8 {
    lateinit var f: Click

    /** The handler's link to its list. */
    class Click(@JvmField val `this$0`: CardList)

    /** The SDK's card list; no ad fills it here. */
    open class CardList(context: android.content.Context) : androidx.recyclerview.widget.RecyclerView(context) {
        @JvmField var U0 = false
        @JvmField val R0 = androidx.recyclerview.widget.LinearLayoutManager(context)
        @JvmField var V0: Listener? = null

        /** Told a card's view, its position and how it was clicked. */
        fun interface Listener {
            fun c(view: android.view.View, position: Int, kind: Int)
        }
    }
}

/** An SDK object the app only passes around. */
open class x_2

/** An SDK pager; [a] is told the page it is asked to show, which this stand-in ignores. */
open class I0_2 {
    open fun a(position: Int) {}

    /** The SDK pager's page callback, holding the pager it belongs to. */
    class a_2(@JvmField val `this$0`: I0_2)
}
