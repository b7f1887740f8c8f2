package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A dialog built from one layout: subclasses name it ([getLayoutResId]) and set up its views
 * ([initView]); [setDialogStyle] picks the dialog's theme.
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View, activity: FragmentActivity)

    fun setDialogStyle(themeResId: Int) {
        setStyle(STYLE_NORMAL, themeResId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutResId(), container, false)
        activity?.let { initView(view, it) }
        return view
    }
}
