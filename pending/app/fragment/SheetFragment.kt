package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.ui.actions.ClickHandler
import ai.folder.AiFile
import app.share.SharePDFHelper
import zalrorio.scan.pdf.scanner.free.R

/**
 * The share-limit sheet: shown when the files picked for sharing pass the free limit. Its
 * subscribe button opens the subscription screen (ClickHandler action 4); after a purchase
 * [subscribeCallback] runs the held share.
 */
class SheetFragment : app.slides.SheetFragment() {

    /** The share to run once the user has subscribed, and the helper whose screen asks. */
    class SubscribeCallback(val helper: SharePDFHelper, val shareItems: () -> Any?)

    /** The files the blocked share was for. */
    var aiFileList: List<AiFile> = emptyList()

    /** The share held back by the limit. */
    var listener: (() -> Any?)? = null

    var subscribeCallback: SubscribeCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_share_limit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val onSubscribe = ClickHandler(this, 4)
        view.findViewById<View>(R.id.subscribe).setOnClickListener { onSubscribe(it) }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    fun show(manager: FragmentManager) {
        show(manager, "ShareLimitSheet")
    }
}
