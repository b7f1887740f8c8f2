package docviewer

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A document screen: [onEditResult] takes an OK result of the editor it opened; [runWhenReady]
 * runs an action now when the view exists, else once it is created.
 */
abstract class BaseDocFragment : Fragment() {
    private val waiting = ArrayList<() -> Unit>()

    abstract fun onEditResult()

    fun runWhenReady(action: () -> Unit) {
        if (view != null) action() else waiting.add(action)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ready = ArrayList(waiting)
        waiting.clear()
        ready.forEach { it() }
    }
}
