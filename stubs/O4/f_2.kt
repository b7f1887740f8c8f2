// A stand-in for an obfuscated library's opened-document handle (package O4 in the app's build),
// because it exists in no served library: it keeps the parts it was opened with and does nothing.
package O4

class f_2(
    @JvmField val context: V3.a_2?,
    @JvmField val area: Q4.i_2?,
    @JvmField val util: N4.d_2?,
    @JvmField val doc: Int,
    @JvmField val display: c_2?,
    @JvmField val extra: Any?,
    @JvmField val check: Q4.b,
) {
    /** Opens a document: a handle on its parts. */
    object a_2 {
        @JvmStatic
        fun a(context: V3.a_2?, area: Q4.i_2?, util: N4.d_2?, doc: Int, display: c_2?, extra: Any?, check: Q4.b): f_2 =
            f_2(context, area, util, doc, display, extra, check)
    }
}
