package zalrorio.scan.pdf.scanner.free.main.tools

import android.view.View
import android.widget.EditText
import app.base2.BaseAppActivity
import app.dialog6.PasswordDialog
import app.tools.click.ReaderVisibilityAction
import app.tools.click.RecyclerHost
import app.ui.click.ClickAction
import files.media.MediaFileModel
import java.io.File
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showToast

/**
 * Base of the tools' PDF pickers: reads the intent ([readIntentFlags]) and builds the screen
 * ([setupViews]) with its search bar, finds the list page ([getContentFragment]) that a search
 * filters, and opens a picked file: [getFileStatus] tells whether it opens as it is, and
 * [handleFileClick] asks for the password of a protected one before handing it on.
 */
abstract class ToolsPdfBaseActivity : BaseAppActivity() {

    /** Whether the search event was logged on this screen. */
    var searchLogged = false

    /** The sort chosen on this screen; -1 keeps the list's own order. */
    var sortType = -1

    /** The tool's name in the screen's events. */
    open fun getToolKey(): String = ""

    fun getToolLogName(): String = getToolKey()

    open fun readIntentFlags() {}

    /** The page that holds the file list. */
    open fun getContentFragment(): RecyclerHost? = getFileListHost()

    open fun getFileListHost(): RecyclerHost? = null

    /** The list page that a search filters, if it is one of the tools' PDF lists. */
    fun findSearchTarget(): BaseToolsPDFFilesFragment? = getContentFragment() as? BaseToolsPDFFilesFragment

    /** Hands on a file whose password was accepted. */
    open fun onFileUnlocked(item: MediaFileModel) {}

    override fun initViews() {
        readIntentFlags()
        setupViews()
    }

    override fun initData() {}

    /** Wires the search bar when the layout has one: the icon opens it, the cross empties it. */
    open fun setupViews() {
        val searchBar = findViewById<View>(R.id.tools_search_bar) ?: return
        val searchEdit = findViewById<EditText>(R.id.tools_search_edit)
        val open = ReaderVisibilityAction(this, searchBar, searchEdit)
        findViewById<View>(R.id.tools_search_open)?.setOnClickListener { open.invoke(it) }
        findViewById<View>(R.id.tools_search_clear)?.setOnClickListener { ClickAction(8, searchEdit, this).invoke(it) }
        searchEdit?.setOnEditorActionListener { v, _, _ ->
            findSearchTarget()?.applyQuery(v.text.toString())
            true
        }
    }

    /** Keeps [type] (unless it is -1) and, with [refresh], lists the files again. */
    fun updateSort(type: Int, refresh: Boolean) {
        if (type >= 0) sortType = type
        if (refresh) findSearchTarget()?.let { it.applyQuery(it.currentQuery()) }
    }

    /** Shows the empty view (when the layout has one) while there is nothing to pick. */
    fun updateEmptyState(isEmpty: Boolean) {
        findViewById<View>(R.id.tools_empty)?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * 1 when [item] opens as it is, 0 when it needs its password, -2 when it cannot be read. A file
     * whose state is not known yet (0) is opened once to learn it.
     */
    fun getFileStatus(item: MediaFileModel): Int {
        if (item.pwdStatus == 0) {
            item.pwdStatus = try {
                val core = ZjPDFCore(this, item.filePath)
                val locked = core.needsPassword()
                core.onDestroy()
                if (locked) 1 else -1
            } catch (e: Exception) {
                -2
            }
        }
        return when {
            item.pwdStatus == -2 -> -2
            item.pwdStatus == 1 && item.pwd.isEmpty() -> 0
            else -> 1
        }
    }

    /** What follows an accepted password: [onFileUnlocked]. */
    fun getPasswordFlowLauncher(): (MediaFileModel) -> Unit = { onFileUnlocked(it) }

    /**
     * Opens [item] through [next]: a file that cannot be read gets a toast; a protected one gets the
     * password dialog first when [askPassword] (the accepted password is kept on the item), else
     * goes on as it is to the screen that opens it, which asks for the password itself.
     */
    fun handleFileClick(item: MediaFileModel, next: (MediaFileModel) -> Unit, askPassword: Boolean) {
        when (getFileStatus(item)) {
            1 -> next(item)
            -2 -> showToast(this, getString(R.string.tools_generic_error))
            else -> if (!askPassword) next(item) else {
                var accepted = ""
                PasswordDialog(this, File(item.filePath).name, object : PasswordDialog.Listener {
                    override fun checkPassword(password: String): Boolean {
                        val ok = try {
                            val core = ZjPDFCore(this@ToolsPdfBaseActivity, item.filePath)
                            val result = core.authenticatePassword(password)
                            core.onDestroy()
                            result
                        } catch (e: Exception) {
                            false
                        }
                        if (ok) accepted = password
                        return ok
                    }

                    override fun onConfirm() {
                        item.pwd = accepted
                        next(item)
                    }

                    override fun onDismiss() {}
                }).show()
            }
        }
    }
}
