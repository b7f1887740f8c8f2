package viewtracking

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Walks a view tree and reads the text of its views. */
object ViewCollector {
    /** Every view under [root] (not [root] itself), depth first. */
    @JvmStatic
    fun getChildViews(root: View): List<View> {
        val result = ArrayList<View>()
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                result.add(child)
                result.addAll(getChildViews(child))
            }
        }
        return result
    }

    /** The text a view shows, or "" when it shows none. */
    @JvmStatic
    fun getViewText(view: View): String = (view as? TextView)?.text?.toString() ?: ""
}
