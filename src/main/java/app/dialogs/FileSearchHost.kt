package app.dialogs

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.base2.BaseAppDialog
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks for a new name of a device file. The field starts with the file's name without its
 * extension; OK hands the trimmed name (extension added back) to [onRename] when it is not empty
 * and differs from the old one, then closes.
 */
class FileSearchHost(
    val activity: Activity,
    val file: MediaFileModel,
    private val onRename: (String) -> Unit
) : BaseAppDialog(activity) {

    /** Told the new file name. */
    fun interface RenameListener {
        fun onRenamed(fileName: String)
    }

    /** Told the new file name, under the name the file list gives it. */
    fun interface Listener {
        fun onRenameAiDocument(fileName: String)
    }

    var nameEditText: EditText? = null

    /** The name field, under the name the clear button reads it by. */
    val nameText: EditText?
        get() = nameEditText

    override fun getLayoutId(): Int = R.layout.dialog_rename_media_file

    override fun initViews() {}

    override fun bindListeners() {
        val name = file.fileName
        val dot = name.lastIndexOf('.')
        val extension = if (dot > 0) name.substring(dot) else ""
        nameEditText = findViewById<EditText>(R.id.et_rename_name).apply {
            setText(if (dot > 0) name.substring(0, dot) else name)
            setSelection(text.length)
        }
        findViewById<TextView>(R.id.tv_rename_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_rename_ok).setOnClickListener {
            val newName = nameEditText?.text?.toString()?.trim().orEmpty()
            if (newName.isNotEmpty() && newName + extension != name) {
                onRename(newName + extension)
            }
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity, file: MediaFileModel, listener: RenameListener): FileSearchHost =
            FileSearchHost(activity, file) { listener.onRenamed(it) }.apply { setUpDialog() }

        @JvmStatic
        fun create(activity: Activity, file: MediaFileModel, listener: Listener): FileSearchHost =
            FileSearchHost(activity, file) { listener.onRenameAiDocument(it) }.apply { setUpDialog() }
    }
}
