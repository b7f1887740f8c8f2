/*
 * Supplies the merge screen's pager with one fragment per entry in tabs: a scan tab shows
 * PdfMergeSelectionFragment and a PDF tab shows MergeFilesFragment.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.merge.sort.MergeFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity.FileType

class ToolsMergeTabsAdapter(
    activity: ToolsMergeFilesActivity,
    private val tabs: List<FileType>,
    private val firstTabArgs: Bundle?,
    private val secondTabArgs: Bundle?
) : FragmentStateAdapter(activity) {

    /**
     * A type listed twice gives two pages that receive the same Bundle instance.
     */
    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment {
        return when (tabs[position]) {
            // Arguments follow the tab type, not its position: SCAN always gets firstTabArgs, PDF
            // secondTabArgs.
            FileType.SCAN -> PdfMergeSelectionFragment().apply { arguments = firstTabArgs }
            FileType.PDF -> MergeFilesFragment().apply { arguments = secondTabArgs }
        }
    }
}
