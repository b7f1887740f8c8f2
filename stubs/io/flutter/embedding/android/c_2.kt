package io.flutter.embedding.android

/**
 * A stand-in for the Flutter embedding's key event responder (obfuscated name), because the
 * Flutter engine is not rebuilt here. Only its "key event handled" callback is named by the app.
 */
class c_2 {
    interface b {
        /** Hears whether the embedded module handled a key event. */
        fun interface a_2 {
            fun a(handled: Boolean)
        }
    }
}
