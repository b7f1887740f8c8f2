// Stand-ins for obfuscated classes of Google's data transport runtime, because that library is not
// part of this build: no transport exists and no event is scheduled.
package x5

/** An event scheduled for upload. */
class j_2

/** A transport implementation; never made here. */
class u_2<T> private constructor(@JvmField val a: Context) : u5.h_2<T> {
    /** What the transport sends through. */
    class Context {
        fun d(priority: u5.e_2): j_2 = j_2()
    }
}

/** The transport runtime. */
class v_2 private constructor() {
    @JvmField
    val d = Uploader()

    /** Uploads scheduled events; nothing is uploaded here. */
    class Uploader {
        fun a(event: j_2, attempt: Int) {}
    }

    companion object {
        private val instance = v_2()

        @JvmStatic
        fun a(): v_2 = instance
    }
}
