package editor

import androidx.fragment.app.Fragment

/**
 * An editing screen that opens another screen for one page and, when it returns OK, applies the
 * edit held in [pendingIndex] and [pendingTarget] through [applyPending].
 */
abstract class EditFragment : Fragment() {
    @JvmField var pendingIndex: Int = -1
    @JvmField var pendingTarget: Any? = null

    abstract fun applyPending(index: Int, target: Any?)
}
