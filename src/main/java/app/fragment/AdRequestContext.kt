package app.fragment

import ai.folder.AiFile
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import zalrorio.scan.pdf.scanner.free.R
import java.io.File

/**
 * The watermark tip over the share sheet: the first page that is shared, and a button to remove
 * the watermark, which [callback] answers.
 */
class AdRequestContext : DialogFragment() {

    /** Told when the user asks to remove the watermark. */
    fun interface ParseListener {
        fun onProStateChecked()
    }

    var previewDocument: AiFile? = null
    var callback: ParseListener? = null

    /** Shows the tip unless the screen below has already saved its state. */
    fun showIn(manager: FragmentManager) {
        if (!manager.isStateSaved) {
            show(manager, javaClass.simpleName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
        }
        val page = ImageView(context).apply { adjustViewBounds = true }
        root.addView(page, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (240 * resources.displayMetrics.density).toInt()))
        previewDocument?.let { Glide.with(this).load(File(it.getBestImagePath(context))).into(page) }
        val remove = TextView(context).apply {
            text = getString(R.string.remove_watermark_feature)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                dismissAllowingStateLoss()
                callback?.onProStateChecked()
            }
        }
        root.addView(remove, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }
}
