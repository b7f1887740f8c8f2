package app.fragment

import ai.folder.AiFile
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.compat.ViewUtils
import app.share.BaseSubscriptionFragment
import app.share.DispatchRunnable
import app.share.SharePDFHelper
import app.ui.actions.ClickHandler
import zalrorio.scan.pdf.scanner.free.R

/**
 * The sheet shown when a share goes past the free share limit: it tells how many pages were picked
 * ([aiFileList]) and offers the subscription (the shared click handler's kind 4); once the
 * subscription is bought, [listener] runs the share.
 */
class SheetFragment : app.slides.SheetFragment() {

    /** What the subscribe button hands on: the screen's share flow and the share to run after. */
    class SubscribeCallback(val helper: SharePDFHelper, val shareItems: () -> Unit)

    var aiFileList: List<AiFile> = emptyList()
    var listener: (() -> Any?)? = null

    val subscribeCallback: SubscribeCallback?
        get() = (activity as? BaseSubscriptionFragment)?.getFileActions()?.let { helper ->
            SubscribeCallback(helper) { listener?.invoke() }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sheet_share_limit, container, false)
        view.findViewById<AppCompatTextView>(R.id.share_limit_text).text =
            getString(R.string.share_limit_text, aiFileList.size)
        ViewUtils.setOnClick(view.findViewById(R.id.share_limit_subscribe)) { ClickHandler(this, 4).invoke(it) }
        view.findViewById<View>(R.id.share_limit_close).setOnClickListener { dismiss() }
        // Opens the sheet to the content's full height once it is measured.
        view.post(DispatchRunnable(this, 1))
        return view
    }

    fun show(manager: FragmentManager) = show(manager, "share_limit")
}
