/*
 * Shows short custom toasts for several fixed messages. Each method inflates a toast layout, sets
 * one string into its toast_text view and places the toast at the top with a vertical offset from
 * toastOffsetY. It then shows the toast and posts a cancel on the main looper 800 ms later, so the
 * toast disappears early. The methods differ only in layout and string resource, and
 * showThemedToast picks its layout from the purchase state.
 */
package app.ui.feedback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.iap.IapRepo
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.toastOffsetY

object ToastHelper {
    @JvmStatic
    fun showToast(context: Context) {
        // Inflated with a null parent, so the root's layout params aren't resolved against any
        // container.
        val layoutParams = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null as ViewGroup?)
        val findViewById = layoutParams.findViewById<TextView>(R.id.toast_text)
        findViewById.text = context.resources.getString(R.string.re_taken)
        // This is the custom-view toast path. The inflated view must contain a TextView with id
        // toast_text, or findViewById returns null and the text assignment fails.
        val toast = Toast(context)
        toast.setView(layoutParams)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, toastOffsetY(context))
        toast.show()
        // Cancel the toast well before LENGTH_SHORT would end it
        Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, 800)
    }

    @JvmStatic
    fun showInfoToast(context: Context) {
        // Uses the high_qua layout variant, as showWarningToast does.
        val layoutParams =
            LayoutInflater.from(context).inflate(R.layout.custom_toast_layout_high_qua, null as ViewGroup?)
        val findViewById = layoutParams.findViewById<TextView>(R.id.toast_text)
        findViewById.text = context.resources.getString(R.string.select_length)
        val toast = Toast(context)
        toast.setView(layoutParams)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, toastOffsetY(context))
        toast.show()
        // The cancel is posted to the main looper whatever thread calls this, so it runs on the UI
        // thread.
        Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, 800)
    }

    @JvmStatic
    fun showWarningToast(context: Context) {
        val layoutParams =
            LayoutInflater.from(context).inflate(R.layout.custom_toast_layout_high_qua, null as ViewGroup?)
        val findViewById = layoutParams.findViewById<TextView>(R.id.toast_text)
        findViewById.text = context.resources.getString(R.string.wait_for)
        val toast = Toast(context)
        toast.setView(layoutParams)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, toastOffsetY(context))
        toast.show()
        Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, 800)
    }

    @JvmStatic
    fun showSuccessToast(context: Context) {
        val layoutParams = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null as ViewGroup?)
        val findViewById = layoutParams.findViewById<TextView>(R.id.toast_text)
        findViewById.text = context.resources.getString(R.string.paste_colip)
        val toast = Toast(context)
        toast.setView(layoutParams)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, toastOffsetY(context))
        toast.show()
        Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, 800)
    }

    /**
     * When shouldShowPurchase(true) is true, the toast uses custom_toast_layout, and otherwise
     * custom_toast_layout_high_qua. The repository instance is fetched again for the text choice.
     */
    @JvmStatic
    fun showThemedToast(context: Context) {
        // The layout depends on the purchase state
        val layoutParams = LayoutInflater.from(context).inflate(
            if (IapRepo.factory.getInstance(context).shouldShowPurchase(true))
                R.layout.custom_toast_layout
            else
                R.layout.custom_toast_layout_high_qua,
            null as ViewGroup?
        )
        val findViewById = layoutParams.findViewById<TextView>(R.id.toast_text)
        val resources = context.resources
        findViewById.text = resources.getString(
            if (IapRepo.factory.getInstance(context).shouldShowPurchase(true))
                R.string.new_created
            else
                R.string.new_created
        )
        val toast = Toast(context)
        toast.setView(layoutParams)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, toastOffsetY(context))
        toast.show()
        // Each call schedules its own cancel, and the pending callback keeps the toast referenced
        // until it runs.
        Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, 800)
    }
}
