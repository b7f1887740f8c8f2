/*
 * Builds a feedback banner inside a given RelativeLayout unless the activity is finishing. It
 * inflates a layout, fills three text views according to the OptionConfig style, wires the close
 * button to remove the banner, and appends the banner to the container. Any failure along the way
 * is logged, and the container is left without the banner.
 */
package app.ui.click

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.text.StringUtils
import zalrorio.scan.pdf.scanner.free.feedback.OptionConfig
import zalrorio.scan.pdf.scanner.free.R

public class FeedbackBannerView(context: BaseAppActivity, parentView: RelativeLayout, overrideTitle: Boolean) {
    /**
     * This is assigned before the try block, so it refers to the parent layout even when setup
     * fails, and the close handler removes the banner from it.
     */
    @JvmField
    public val container: RelativeLayout
    init {
        this.container = parentView
        try {
            if (!context.isFinishing) {
        val view =
                LayoutInflater.from(context).inflate(
                    2131558876,
                    null,
                    false
                )
            val mAppCompatTextView =
                view.findViewById<AppCompatTextView>(2131363713)!!
            val purchaseCheck2 =
                view.findViewById<AppCompatTextView>(2131363779)!!
            val purchaseCheck =
                view.findViewById<AppCompatTextView>(2131363973)!!
        val skuResultCache2 =
                OptionConfig.getInstance(
                    context
                ).getStyle()
            // Style 1 uses its own three strings. Style 6 fills a template by replacing "%d" with
            // "6" and "%s" with the app name. Every other style formats a string with the app
            // name, and all styles except 1 share the same two secondary texts.
            if (skuResultCache2 != 1) {
                if (skuResultCache2 != 6) {
                mAppCompatTextView.text = context.getString(
                                2131886723, context.getString(
                                    R.string.app_display_name
                                )
                            )
                purchaseCheck.text = context.getString(2131886789)
                purchaseCheck2.text = context.getString(2131886975)

                } else {
                mAppCompatTextView.text =
                            StringUtils.replace(
                                StringUtils.replace(
                                    context.getString(2131886775), "%d", "6"
                                ), "%s", context.getString(R.string.app_display_name)
                            )
                purchaseCheck.text = context.getString(2131886789)
                purchaseCheck2.text = context.getString(2131886975)

                }
            } else {
                mAppCompatTextView.text = context.getString(2131887265)
                purchaseCheck.text = context.getString(2131886790)
                purchaseCheck2.text = context.getString(2131886977)

            }
            // When overrideTitle is set, the title is overwritten after the style choice, using
            // the default style's format string with the smart-erase label in place of the app
            // name.
            if (overrideTitle) {
                mAppCompatTextView.text = context.getString(
                            2131886723, context.getString(
                                R.string.tool_label_smart_erase
                            )
                        )
            }
            // The close handler is kind 0 of ActionLambda, which captures this banner and the
            // inflated view so that a click removes exactly that view from container.
            ViewUtils.onClick(
                view.findViewById<View>(
                    R.id.dialog_iv_close
                ), ActionLambda(0, this, view)
            )
            parentView.addView(view, -1, -2)
        }
        } catch (e: Exception) {
        ErrorLogger.logError(
                "gbnnret",
                e
            )
        }

    }
}
