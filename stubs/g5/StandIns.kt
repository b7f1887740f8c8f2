// Stand-ins for obfuscated classes of the Facebook SDK (on-device attribution), because the SDK is
// not part of this build: nothing is sent.
package g5

/** The attribution ping stage; its class keys the crash guard. */
class a_2

/** The on-device attribution sender. */
class c_2 {
    /** Would send an attribution event of [kind] for [applicationId]; nothing is sent here. */
    fun b(kind: Int, source: Any?, applicationId: String?) {}

    companion object {
        @JvmField
        val a = c_2()
    }
}
