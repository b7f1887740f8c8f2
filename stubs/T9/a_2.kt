// A stand-in for ML Kit's Latin text recognizer options (T9.a_2), because ML Kit is not served
// here; b is the default set the app asks for.
package T9

class a_2 private constructor() {
    companion object {
        @JvmField
        val b = a_2()
    }
}
