package tools

import androidx.fragment.app.Fragment

/**
 * A tool screen that waits for a result (a permission, a pick) before it runs [pendingTool] on
 * [pendingFiles]; [resumeTool] runs it once the result is OK.
 */
abstract class ToolFragment : Fragment() {
    @JvmField var pendingTool: Int = -1
    @JvmField var pendingFiles: ArrayList<String> = ArrayList()

    abstract fun resumeTool(tool: Int, files: ArrayList<String>)
}
