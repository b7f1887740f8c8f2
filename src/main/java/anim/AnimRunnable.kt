package anim

import androidx.recyclerview.widget.RecyclerView

/**
 * Work posted to the UI thread once an animation's inputs are ready; [kind] 23 shows a list's
 * new thumbnails.
 */
class AnimRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            23 -> (target as RecyclerView.Adapter<*>).notifyDataSetChanged()
        }
    }
}
