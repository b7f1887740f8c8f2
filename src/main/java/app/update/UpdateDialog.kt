/*
 * Builds and shows an update prompt as a bottom sheet in one of two layouts, A or B.
 * Factory.create inflates the layout, stores the views in the dialog's fields and picks the
 * variant from the server value, the mode and the layout flags. For variant A it fills a
 * randomized headline and a release-note list; for B it fills localized tip lines. It then wires
 * the click handlers and a looping pulse animation, so create must run before show(), which logs
 * an analytics event and calls the listener. The companion show is a separate path that opens a
 * plain alert dialog linking to the store.
 */
package app.update

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.rom.RomPrefs
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import app.update.model.VersionInfo
import app.upgrade.ConfigHolder
import app.upgrade.config.UpgradeConfigImpl
import app.upgrade2.UpdateManager
import app.upgrade2.UpgradeHelper
import app.upgrade2.UpgradeState
import com.airbnb.lottie.LottieAnimationView
import java.util.Locale
import kotlin.math.floor
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.getDialogId

class UpdateDialog(
    activity: Activity,
    private val updateConfig: UpdateManager?,
    val versionInfo: VersionInfo,
    private val mode: Int,
    val listener: CallbackInvokeCoroutine?,
    private val fixedChoice: Int?,
    private val upgradeCheck: UpgradeHelper
) : BaseBottomSheetDialog(activity),VariantSource {

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Splits the value into thousands and a zero-padded remainder: 123456 gives "123,456" and
         * 5000 gives "5,000", but only one separator is ever added, so 1234567 gives "1234,567",
         * and 42 gives "0,042".
         */
        @JvmStatic
        fun formatCount(value: Int): String =
            "${value / 1000}," + String.format(Locale.ENGLISH, "%03d", value % 1000)

        /**
         * Prompt from the startup config: [title] and [info] with a button that opens [url] in
         * the store. [version] is stored as "update_version" so this version prompts only once.
         */
        @JvmStatic
        fun show(activity: Activity, url: String, title: String, info: String, version: Int) {
            // Written with apply() before the dialog is built, so the version is saved whichever
            // button is pressed or if the dialog is cancelled.
            config.ConfigValues.getPreferences(activity).edit().putInt("update_version", version).apply()
            androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(info)
                .setPositiveButton(R.string.update_now) { _, _ ->
                    try {
                        // The URL goes to ACTION_VIEW as given; if no installed app can open it,
                        // the exception is caught and only logged.
                        activity.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
                    } catch (e: android.content.ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
                .setNegativeButton(R.string.rate_later, null)
                .show()
        }
    }

    /**
     * The view fields are filled by Factory.create after setContentView and stay null when the
     * layout has no matching id, which is why every use goes through a safe call.
     */
    private var versionText: AppCompatTextView? = null
    private var messageText: AppCompatTextView? = null
    private var recyclerView: RecyclerView? = null
    private var secondaryText: AppCompatTextView? = null
    private var iconView: AppCompatImageView? = null
    /**
     * Created only in the A layout, where it feeds the release-note list.
     */
    private var adapter: FileCounts? = null
    private var pulseView: View? = null
    private var animationView: LottieAnimationView? = null
    /**
     * Set from the host language for variant A; decides whether the release-note list or the
     * shortcut text is shown.
     */
    private var isEnglish = true

    /**
     * Starts as "A" and is replaced in Factory.create, then exposed through getVariant and
     * abGroup.
     */
    private var variant: String = "A"

    /**
     * Read-only accessors over the constructor values and the chosen variant; hostActivity returns
     * the activity held by the base dialog.
     */
    val updateInfo: VersionInfo get() = versionInfo
    val abGroup: String get() = variant
    val updateHelper: UpgradeHelper get() = upgradeCheck
    val hostActivity: Activity get() = activity

    override fun getVariant(): String = variant

    /**
     * The sheet is shown first, the config holder is checked, an update_show event tagged with the
     * dialog id is logged, and only then is the listener called.
     */
    override fun show() {
        super.show()
        val holder = ConfigHolder.getInstance()
        holder.checkInit()
        AnalyticsTracker.logEvent(
            "app_update",
            "update_show_${getDialogId()}"            )
        listener?.invoke()
    }

    // Moves the stored count a random step toward 130,000 and persists it.
    private fun pickCount(): Int {
        // The per-activity cache is loaded from preferences only once and defaults to 100000 when
        // nothing is stored.
        val st = UpgradeState.stateFor(activity)
        val ro = RomPrefs
        if (st.cachedPickCount == null) {
            st.cachedPickCount = ro.prefsFor(st.context).prefs.getInt("pi_udsmu", 100000)
        }
        var count = st.cachedPickCount ?: 100000
        // The upper bound moves a fifth of the remaining distance toward 130000: from 100000 it is
        // 100000 + floor(30000 * 0.2) = 106000, so the next count is random in 100001..106000.
        val max = floor((130000 - count) * 0.2f).toInt() + count
        // Once the gap is below 5, the step floors to zero, so max equals count and the value
        // stops changing; e.g. 129996 gives 4 * 0.2 = 0.8, which floors to 0.
        count = if (count==max) count else (count+1..max).random()
        val state = UpgradeState.stateFor(activity)
        // Stored both in the in-memory cache and in preferences, so later calls and later sessions
        // continue from the new value.
        state.cachedPickCount = count
        ro.putInt(ro.prefsFor(state.context),"pi_udsmu",count)
        return count
    }

    /**
     * Removes the first <b>...</b> pair and styles the enclosed text orange, 1.125 times larger
     * and bold.
     */
    private fun boldSpan(text: String): CharSequence {
        val value = text.toString()
        return try {
            val start = value.indexOf("<b>")
            // Subtracting 3 accounts for the removed opening tag: for "a<b>xy</b>c", start is 1
            // and the closing tag is at 6, so end is 3, which covers "xy" in "axyc".
            val end = value.indexOf("</b>") - 3
            val spannable = SpannableString(value.replace("<b>", "").replace("</b>", ""))
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_orange)),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(1.125f),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable
        } catch (t: Throwable) {
            // Text without tags gives start -1 and end -4, so setSpan throws and the original text
            // is returned unstyled.
            val holder = ConfigHolder.getInstance()
            holder.checkInit()
            t.printStackTrace()
            text
        }
    }

    /**
     * Uses the same tag offsets as boldSpan but applies only the colour, and returns untagged text
     * straight away without going through the exception path.
     */
    private fun boldSpanIfPresent(text: String): CharSequence {
        val value = text.toString()
        if (!value.contains("<b>")) return text
        return try {
            val start = value.indexOf("<b>")
            val end = value.indexOf("</b>") - 3
            val spannable = SpannableString(value.replace("<b>", "").replace("</b>", ""))
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_orange)),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable
        } catch (t: Throwable) {
            val holder = ConfigHolder.getInstance()
            holder.checkInit()
            t.printStackTrace()
            text
        }
    }

    object Factory {
        /**
         * Returns a fully bound dialog without showing it; the caller must call show() on the
         * result.
         */
        @JvmStatic
        fun create(
            activity: Activity,
            updateConfig: UpdateManager?,
            versionInfo: VersionInfo,
            mode: Int,
            listener: CallbackInvokeCoroutine?,
            fixedChoice: Int?,
            upgradeCheck: UpgradeHelper
        ): UpdateDialog {
            val dialog = UpdateDialog(
                activity,
                updateConfig,
                versionInfo,
                mode,
                listener,
                fixedChoice,
                upgradeCheck
            )
            // Touches outside the sheet do not close it; cancel and dismiss are each handled by a
            // listener object that receives the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnCancelListener(UpdateDialogCancelListener(dialog, 0))
            dialog.setOnDismissListener(UpdateDialogDismissListener(dialog))
            // Views can only be looked up after the content view is set, so every findViewById
            // below depends on this line.
            dialog.setContentView(R.layout.dialog_core_update)

            dialog.versionText = dialog.findViewById(R.id.tv_version)
            dialog.messageText = dialog.findViewById(R.id.tv_message)
            dialog.secondaryText = dialog.findViewById(R.id.tv_time_remaining)
            dialog.pulseView = dialog.findViewById(R.id.pulse_anim_mask)
            dialog.recyclerView = dialog.findViewById(R.id.recycler_view)
            dialog.animationView = dialog.findViewById(R.id.lottie_animation)
            dialog.iconView = dialog.findViewById(R.id.iv_icon)

            val configuration = dialog.context.resources.configuration
            // The locale comes from locales[0] on API 24 and later and from the older locale field
            // before that.
            val locale = if (Build.VERSION.SDK_INT >= 24) configuration.locales[0] else configuration.locale
            val isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL

            dialog.animationView?.setAnimation(R.raw.anim_update_6)
            // In right-to-left locales a scaleX of -1 mirrors the animation and the icon
            // horizontally.
            dialog.animationView?.scaleX = if (isRtl) -1f else 1f
            dialog.iconView?.scaleX = if (isRtl) -1f else 1f

            // Mode 0 uses the server variant as it is. Any other mode keeps "A" only when layout
            // flag 0 is enabled and keeps any other value as "B" only when flag 1 is enabled;
            // otherwise it switches to the other letter, which also happens when updateConfig or
            // its flags are null.
            val variant = if (mode == 0) {
                versionInfo.variant
            } else {
                if (versionInfo.variant=="A") {
                    if (updateConfig?.layoutFlags?.isEnabled(0) == true) "A" else "B"
                } else {
                    if (updateConfig?.layoutFlags?.isEnabled(1) == true) "B" else "A"
                }
            }
            dialog.variant = variant
            // Any variant other than "A", including an unknown string from the server in mode 0,
            // gets the B layout.
            val isVariantA = variant == "A"
            if (isVariantA) {
                dialog.versionText?.isVisible = true
                dialog.findViewById<View>(R.id.tv_message2)?.isVisible = false
                dialog.findViewById<View>(R.id.recycler_view2)?.isVisible = true
                dialog.findViewById<View>(R.id.container)?.isVisible = false
                dialog.versionText?.text  = "v ${versionInfo.version}"
                dialog.findViewById<AppCompatTextView>(R.id.tv_version2)?.text =  activity.getString(R.string.dialog_upgrade_new_version_update_title)
                if (dialog.variant=="A"){
                    // Without a fixed choice, floor(random * 3 + 1) gives 1, 2 or 3 with equal
                    // chance. Choices 1 and 2 show a formatted count and are the only calls that
                    // advance the stored counter; any other fixed value leaves the message
                    // untouched.
                    val choice = fixedChoice ?: Math.floor(Math.random() * 3 + 1).toInt()
                    when(choice){
                        1 -> dialog.messageText?.let { it.text = dialog.boldSpan("${activity.getString(R.string.key_messssage_2,"<b>${formatCount(dialog.pickCount())}</b>")}\uD83D\uDD25") }
                        2 -> dialog.messageText?.let { it.text = dialog.boldSpan("${activity.getString(R.string.key_messssage_3,"<b>${formatCount(dialog.pickCount())}</b>")}\uD83D\uDE80") }
                        // (951..998).random() / 10f yields a percentage from 95.1 to 99.8 in steps
                        // of 0.1.
                        3 -> dialog.messageText?.let { it.text = dialog.boldSpan("${activity.getString(R.string.key_messssage_1,"<b>${(951..998).random() / 10f}%</b>")} \u2B50\uFE0F") }
                    }
                }
                // The server summary is used when present; otherwise a fallback string is built
                // around the update button label.
                val summaryText = versionInfo.details?.summary ?: activity.getString(R.string.release_notes_fallback, activity.getString(R.string.dialog_upgrade_new_version_update_btn))
                dialog.findViewById<AppCompatTextView>(R.id.details_text)?.text = "$summaryText\uD83D\uDC47"
                dialog.adapter = FileCounts(dialog.context)
                dialog.recyclerView?.layoutManager = LinearLayoutManager(dialog.context, RecyclerView.VERTICAL, false)
                dialog.recyclerView?.adapter = dialog.adapter
                // Highlights are sorted by sortKey and only their text is shown; when the details
                // or highlights are null, four fixed release items are used. The items are cleared
                // before adding, so the list holds exactly this set.
                dialog.adapter?.let { adapter ->
                    val items = versionInfo.details?.highlights?.sortedBy { it.sortKey }?.map { it.text }
                        ?: listOf(
                            activity.getString(R.string.release_item_performance),
                            activity.getString(R.string.release_item_stability),
                            activity.getString(R.string.release_item_subscribe),
                            activity.getString(R.string.release_item_feedback)
                        )
                    adapter.items.clear()
                    adapter.items.addAll(items)
                    adapter.notifyDataSetChanged()
                }

                val pickedText = dialog.findViewById<AppCompatTextView>(R.id.picked_text)
                pickedText?.text = dialog.boldSpanIfPresent("${activity.getString(R.string.dialog_upgrade_shortcut)}\uD83D\uDC47")

                val holder = ConfigHolder.getInstance()
                holder.checkInit()
                // Only an "en" host language shows the release-note heading and list; every other
                // language hides them and shows the shortcut text, so exactly one of the two is
                // visible.
                dialog.isEnglish = holder.config.host.getLanguage(activity) == "en"
                dialog.findViewById<TextView>(R.id.details_text)?.visibility = if (dialog.isEnglish) View.VISIBLE else View.GONE
                dialog.recyclerView?.visibility = if (dialog.isEnglish) View.VISIBLE else View.GONE
                dialog.findViewById<TextView>(R.id.picked_text)?.visibility = if (dialog.isEnglish) View.GONE else View.VISIBLE
            } else {
                dialog.versionText?.isVisible = false
                dialog.findViewById<View>(R.id.tv_message2)?.isVisible = true
                dialog.findViewById<View>(R.id.recycler_view2)?.isVisible = false
                dialog.findViewById<View>(R.id.container)?.isVisible = true
                dialog.findViewById<AppCompatTextView>(R.id.tv_version2)?.text =  activity.getString(R.string.dialog_upgrade_new_version_update_title2)
                // Tip lines are looked up by host language; if the localized map is null or has no
                // entry for that language, two fixed tips are used.
                val description = versionInfo.localized?.descriptions?.byLanguage?.let { byLanguage ->
                    val holder = ConfigHolder.getInstance()
                    holder.checkInit()
                    byLanguage[holder.config.host.getLanguage(activity)]
                }
                    ?: listOf(
                        activity.getString(R.string.dialog_upgrade_new_version_update_tip2_1),
                        activity.getString(R.string.dialog_upgrade_new_version_update_tip2_2)
                    )
                val container = dialog.findViewById<ViewGroup>(R.id.container)
                if (container != null) {
                    // Clears any children from the layout file, so the container holds only the
                    // tips inflated below.
                    container.removeAllViews()
                    description.forEachIndexed { idx, text ->
                        val view = LayoutInflater.from(container.context).inflate(R.layout.item_layout_for_grid_anim, container, false)
                        // Only inflated roots that are text views get added, and any other root is
                        // skipped; the last tip gets a trailing symbol after its text.
                        if (view is AppCompatTextView) {
                            view.text = if (idx == description.size - 1) dialog.boldSpanIfPresent("$text\uD83D\uDC47") else
                                dialog.boldSpanIfPresent(text)
                            container.addView(view)
                        }
                    }
                }
            }

            // Clicks on the close view and on the secondary text go through dispatcher objects
            // built with codes 4 and 8.
            dialog.findViewById<View>(R.id.close)?.setOnClickListener(ClickDispatcher(dialog, 4))
            dialog.secondaryText?.setOnClickListener(ClickDispatcher2(dialog, 8))
            try {
                val animatorSet = AnimatorSet()
                // The keyframes grow the view to 1.10 and bring it back to 1.0, so each one-second
                // cycle ends where it began and the endless repeat shows no jump.
                val scaleXAnimator = ObjectAnimator.ofFloat(dialog.pulseView, "scaleX", 1.0f, 1.05f, 1.09f, 1.10f, 1.09f, 1.05f, 1.0f)
                val scaleYAnimator = ObjectAnimator.ofFloat(dialog.pulseView, "scaleY", 1.0f, 1.05f, 1.09f, 1.10f, 1.09f, 1.05f, 1.0f)
                scaleXAnimator.repeatCount = ValueAnimator.INFINITE
                scaleYAnimator.repeatCount = ValueAnimator.INFINITE
                animatorSet.duration = 1000
                // Both axes run together so the view scales evenly.
                animatorSet.play(scaleXAnimator).with(scaleYAnimator)
                animatorSet.start()
                // The pulse stops when the sheet leaves the window and resumes if it is shown again.
                dialog.pulseView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // The set is already running on the first attach, so this start only
                        // happens after a detach has cancelled it.
                        if (!animatorSet.isStarted) animatorSet.start()
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        animatorSet.cancel()
                    }
                })
            } catch (t: Throwable) {
                // If building or starting the animation fails, the error is only logged and the
                // dialog is still returned, without the pulse.
                val holder = ConfigHolder.getInstance()
                holder.checkInit()
                t.printStackTrace()
            }
            return dialog
        }
    }
}
