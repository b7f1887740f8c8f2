/*
 * Feeds a ViewPager2-style FragmentStateAdapter with one page per factory, building each page by
 * invoking the factory at that position.
 */
package app.presenter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.function.NoArgFunction
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity

class PageFragmentAdapter(
    activity: ToolsPdfBaseActivity,
    val factories: ArrayList<NoArgFunction>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = factories.size

    override fun createFragment(position: Int): Fragment {
        // A factory whose result is not a Fragment makes this cast throw.
        return factories[position].invoke() as Fragment
    }
}
