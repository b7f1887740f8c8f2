package viewlookup

import android.app.Activity
import android.view.View

/** Finds an activity's content root view. */
object ViewFinder {
    @JvmStatic
    fun getRootView(activity: Activity?): View? = activity?.window?.decorView?.rootView
}
