package app.item

import android.view.View
import app.search.FileSearchAdapter
import files.media.MediaFileModel

/** A file row of the search list (kind 6): opens the file as the files tab does (SearchActivity.openFile). */
class FileClickListener(
    private val kind: Int,
    private val adapter: FileSearchAdapter,
    private val file: MediaFileModel,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.openFile(file)
    }
}
