package app.tools.click

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * A list page of the tools' pickers: inflates [getLayoutId], hands the host activity to
 * [onAttachActivity] and the context to [initViews] once the view exists; [findView] looks a view
 * up in the page.
 */
abstract class BaseFragment : Fragment(), RecyclerHost {

    var rootView: View? = null

    abstract fun getLayoutId(): Int

    abstract override fun getRecyclerView(): RecyclerView?

    abstract fun getAdapter(): BaseRecyclerAdapter<*>?

    abstract fun onAttachActivity(activity: FragmentActivity)

    abstract fun initViews(context: Context)

    fun findView(id: Int): View = rootView!!.findViewById(id)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) onAttachActivity(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view.context)
    }
}
