package app.dratetro

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppDialog
import app.tools.click.ViewActionHandler2
import java.io.File
import zalrorio.scan.pdf.scanner.free.R

/** Offers to share the file a conversion made ([shareCallback]'s file) through the system sheet. */
class ShareFileDialog(activity: Activity, val shareCallback: ShareCallback) : BaseAppDialog(activity) {

    /** The file to share and the screen that shares it. */
    class ShareCallback(val activity: Activity, val filePath: String)

    override fun initViews() {}

    override fun getLayoutId(): Int = R.layout.dialog_dratetro_share

    override fun bindListeners() {
        findViewById<AppCompatTextView>(R.id.dratetro_share_name).text = File(shareCallback.filePath).name
        findViewById<View>(R.id.dratetro_share_ok).setOnClickListener { ViewActionHandler2(this, 10).invoke(it) }
        findViewById<View>(R.id.dratetro_share_cancel).setOnClickListener { dismiss() }
    }
}
