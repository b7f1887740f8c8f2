package zalrorio.scan.pdf.scanner.free.logic.operate

import ai.folder.AiFolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.dialog.TransparentDialog
import app.filedata.FileDataRepo
import java.util.Stack
import zalrorio.scan.pdf.scanner.free.R

/**
 * The folder chooser behind move and copy: [folderStack] holds the way down from the root folder,
 * its top is the folder shown and the destination; a tapped folder is pushed, back pops one level
 * and closes the screen at the root. Subclasses wire the back, new-folder and confirm buttons.
 */
abstract class FolderPickActivity : BaseAppActivity() {

    val folderStack = Stack<AiFolder>()
    var progressDialog: TransparentDialog? = null
    val fileDataRepo: FileDataRepo get() = FileDataRepo.getInstance(this)

    private val adapter = FolderAdapter()
    val backView: View by lazy { findViewById(R.id.folder_pick_back) }
    val newFolderView: View by lazy { findViewById(R.id.folder_pick_new) }
    val confirmView: AppCompatTextView by lazy { findViewById(R.id.folder_pick_confirm) }

    override fun getLayoutId(): Int = R.layout.activity_folder_pick

    /** Reads the intent and sets the buttons' listeners. */
    abstract fun setupScreen()

    /** The sub-folders offered under [folder]. */
    open fun listedFolders(folder: AiFolder): List<AiFolder> = folder.aiFolderList

    override fun initViews() {
        val list = findViewById<RecyclerView>(R.id.folder_pick_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        setupScreen()
    }

    override fun initData() {
        folderStack.clear()
        folderStack.push(fileDataRepo.rootFolder)
        refreshFolders()
    }

    /** Shows the top folder's name and its sub-folders. */
    fun refreshFolders() {
        val top = folderStack.peek()
        findViewById<AppCompatTextView>(R.id.folder_pick_title).text =
            if (folderStack.size > 1) top.displayName else getString(R.string.folder_pick_home)
        adapter.folders = listedFolders(top)
        @Suppress("NotifyDataSetChanged")
        adapter.notifyDataSetChanged()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (folderStack.size > 1) {
            folderStack.pop()
            refreshFolders()
        } else {
            super.onBackPressed()
        }
    }

    inner class FolderAdapter : RecyclerView.Adapter<FolderAdapter.Holder>() {
        var folders: List<AiFolder> = emptyList()

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: AppCompatTextView = view.findViewById(R.id.folder_pick_name)
        }

        override fun getItemCount(): Int = folders.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder_pick, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val folder = folders[position]
            holder.name.text = folder.displayName
            holder.itemView.setOnClickListener {
                folderStack.push(folder)
                refreshFolders()
            }
        }
    }
}
