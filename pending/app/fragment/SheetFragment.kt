package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import ai.folder.AiFile
import app.share.DispatchRunnable
import app.share.SharePDFHelper
import app.ui.actions.ClickHandler
import zalrorio.scan.pdf.scanner.free.R

/**
 * The share-limit sheet: the selected [aiFileList] goes past the free share limit. "Upgrade"
 * opens the subscription screen through [subscribeCallback] (ClickHandler 4); "close" only closes
 * the sheet. [listener] is the share the helper held back: the limit stays in force, so the sheet
 * itself never runs it.
 */
class SheetFragment : app.slides.SheetFragment() {

    /** What the upgrade button needs: the share helper and the files to share after paying. */
    class SubscribeCallback(@JvmField val helper: SharePDFHelper, @JvmField val shareItems: List<AiFile>)

    var aiFileList: List<AiFile> = emptyList()
    var listener: (() -> Any?)? = null
    var subscribeCallback: SubscribeCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_share_limit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.share_limit_upgrade)?.setOnClickListener { ClickHandler(this, 4).invoke(it) }
        view.findViewById<View>(R.id.share_limit_close)?.setOnClickListener { dismiss() }
        // Opens the sheet to the content's full height once it is measured.
        view.post(DispatchRunnable(this, 1))
    }

    fun show(manager: FragmentManager) {
        show(manager, "ShareLimitSheet")
    }
}
