package dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.analytics.AnalyticsTracker
import paywall.BasePaywallActivity

/**
 * The recall offer a paywall shows when the user backs out: the 30-day trial of the yearly plan.
 * Accepting buys it through the paywall ([callback]); cancelling closes the paywall.
 */
open class OfferDialog : DialogFragment() {
    var callback: BasePaywallActivity? = null
    var title: String = ""
    var description: String = ""
    var analyticsString: String = ""

    /** The offer that accepting buys, and the purchase mode it is bought in. */
    open val offerTag: String = "yearlyfreetrial30d"
    open val purchaseMode: Int = 1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val paywall = callback
        // Recreated by the system without its paywall, the offer has nothing to buy through.
        if (paywall == null) dismissAllowingStateLoss()
        val context = requireContext()
        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (20 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            if (title.isNotEmpty()) addView(TextView(context).apply {
                text = title
                textSize = 18f
                setTextColor(Color.parseColor("#0A141B"))
            })
            addView(TextView(context).apply {
                text = description
                gravity = Gravity.START
                setTextColor(Color.parseColor("#5B6B82"))
            })
        }
        AnalyticsTracker.logAction("sub_recall", "recall_show_$analyticsString")
        return AlertDialog.Builder(context)
            .setView(body)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                AnalyticsTracker.logAction("sub_recall", "recall_click_$analyticsString")
                paywall?.let { BasePaywallActivity.startPurchase(it, offerTag, purchaseMode) }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                AnalyticsTracker.logAction("sub_recall", "recall_close_$analyticsString")
                paywall?.cancelAndFinish()
            }
            .create()
    }

    fun show(manager: FragmentManager) {
        if (!manager.isStateSaved) show(manager, javaClass.simpleName)
    }
}
