// Stands for androidx.window's internal sidecar window backend (its layout-change callback
// wrapper); nothing in the app creates it.
package androidx.window.layout

/** The sidecar backend; only its callback wrapper is named. */
class SidecarWindowBackend {
    /** Hands a window layout on to a registered callback; none is registered here. */
    class WindowLayoutChangeCallbackWrapper {
        companion object {
            @JvmStatic fun a(wrapper: WindowLayoutChangeCallbackWrapper, info: WindowLayoutInfo) {}
        }
    }
}
