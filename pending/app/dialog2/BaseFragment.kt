package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.k_2
import androidx.fragment.app.p_2

abstract class BaseFragment : k_2() {
    lateinit var rootView: View
    var isViewVisible = false
    abstract fun initViews(context: p_2)

    abstract fun initData(context: Context)

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun onFragmentReady(context: p_2) { }

    final override fun S(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without attaching, and the container adds it.
        rootView = inflater.inflate(getLayoutId(), container, false)
        // rootView is set either way, but initViews and initData run only when r() is non-null.
        r()?.let { context ->
            initViews(context)
            initData(context)
        }
        return rootView
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(viewId: Int): T = rootView.findViewById(viewId)

    final override fun X(hidden: Boolean) {
        if (hidden) updateVisibility(false) else updateVisibility(true)
    }

    override fun Y() {
        if (!K()) updateVisibility(false)
        I = true
    }

    override fun a0() {
        if (!K()) updateVisibility(true)
        I = true
    }

    fun updateVisibility(visible: Boolean) {
        isViewVisible = visible
        // onFragmentReady fires on every change to visible, not only the first.
        if (visible) r()?.let { onFragmentReady(it) }
    }
}
