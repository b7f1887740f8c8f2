// A stand-in for Material's side-sheet settling tracker, a private inner class of
// SideSheetBehavior that the app's build merged into a shared runnable under an obfuscated name:
// it keeps settling the sheet ([this$0]) towards the target state ([a]) while the drag helper
// still moves it, and sets that state once it has stopped.
package com.google.android.material.sidesheet

import androidx.customview.widget.ViewDragHelper

open class d_2(@JvmField val `this$0`: Sheet, @JvmField var a: Int) {
    /** Whether a settle step is posted. */
    @JvmField
    var b = false

    /** Posts the next settle step towards [state]. */
    open fun a(state: Int) {
        a = state
        b = true
    }

    /** The sheet being settled: its drag helper ([i]) and state ([h]); [x] sets the state. */
    open class Sheet {
        @JvmField
        var i: ViewDragHelper? = null

        @JvmField
        var h = 0

        open fun x(state: Int) {
            h = state
        }
    }
}
