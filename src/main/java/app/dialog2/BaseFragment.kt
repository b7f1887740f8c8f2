/*
 * Base fragment that inflates its layout into rootView, runs initViews then initData with the host
 * activity, and tracks whether it is visible to the user. Visibility follows both hide/show and
 * pause/resume, and every change to visible calls onFragmentReady, so that hook can run many
 * times.
 */
package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class BaseFragment : Fragment() {
    lateinit var rootView: View
    var isViewVisible = false
    abstract fun initViews(context: FragmentActivity)

    abstract fun initData(context: Context)

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun onFragmentReady(context: FragmentActivity) { }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the fragment manager adds the view to container.
        rootView = inflater.inflate(getLayoutId(), container, false)
        // rootView is set either way, but initViews and initData run only when activity is non-null.
        activity?.let { context ->
            initViews(context)
            initData(context)
        }
        return rootView
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(viewId: Int): T = rootView.findViewById(viewId)

    final override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) updateVisibility(false) else updateVisibility(true)
    }

    override fun onPause() {
        // A hidden fragment is already marked invisible, so pause and resume change the flag only
        // for shown fragments.
        if (!isHidden) updateVisibility(false)
        super.onPause()
    }

    override fun onResume() {
        if (!isHidden) updateVisibility(true)
        super.onResume()
    }

    fun updateVisibility(visible: Boolean) {
        isViewVisible = visible
        if (visible) activity?.let { onFragmentReady(it) }
    }
}
