/*
 * Decides whether applying filters to scanned images needs a subscription, and if so opens the
 * subscription page and suspends until a result callback answers. It also shows, hides and
 * animates the unlock tip, and applies an automatic filter. launchFilterSubscription and
 * mayShowUnlockFilterTip both compare host.aiFiles against recordAdapter filters and
 * host.lastFilters; the second scans on the IO dispatcher and touches views only on the main
 * thread. The helper shares selectedPosition, tipGroup, tipViewHolder and resultCallback with
 * FilterActivity, and keeps its own tipAnimator, which animateTipTransition cancels and resets.
 * applyFilterWithGate asks host.tryShowSubscription first and otherwise calls applyAutoFilter,
 * which rewrites supported filters and shows a removal message for three seconds.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import app.log.Logger2
import app.filter.FilterType
import app.billing2.OfferChecks
import app.billing2.PurchaseListener
import app.enums.CaptureType
import app.filedata.AppSettings
import app.filter.FilterResultCallback
import app.filter.FilterSubscribeAction
import app.filter.TipAnimationListener
import app.filter.TipUpdateListener
import app.iap.IapRepo
import app.removebg.listeners.TypedValue2
import app.sheet.FilterRemoveTip
import norrelia.BackupAdConfigProvider
import iap.serverlog.CodedException
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import androidx.constraintlayout.widget.Group
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R

class FilterSubscribeHelper(val host: FilterActivity) {

    /**
     * Goes up by one each time launchFilterSubscription opens the subscription page.
     */
    var submitCount = 0
    var filterTipShown = false

    /**
     * Resumes with true when no subscription page is needed; otherwise opens the subscription
     * page and leaves the continuation to the result callback.
     */
    suspend fun launchFilterSubscription(mode: CropCounter): Boolean = suspendCancellableCoroutine { cont ->
        val histStrings = HashSet<String>()
        // The size is read once, and each index is then looked up with getOrNull, so a list that
        // shrinks during the loop gives null rather than an index error.
        val size = host.aiFiles.size
        var efstfde = ""
        var multiUtility = ""
        var needsSub = false
        var lastUtility: String? = null

        for (ai in 0 until size) {
            val filter = host.recordAdapter?.getFilter(ai) ?: continue
            // Filters whose g() is false add nothing to the placement suffixes and never set
            // needsSub.
            if (!filter.g()) continue

            // Keyed by the filter type's ordinal.
            val outputKey = when (filter.d().ordinal) {
                // Ordinals 1 and 9 both map to "Docs", so they share one suffix. Any ordinal above
                // 17 throws NoWhenBranchMatchedException, which ends this coroutine with that
                // exception.
                0 -> "Original"
                1, 9 -> "Docs"
                2 -> "Super"
                3 -> "B&W"
                4 -> "B&WPro"
                5 -> "Enhance2"
                6 -> "Invert"
                7 -> "Gray"
                8 -> "Enhance"
                10 -> "Image"
                11 -> "Image2"
                12 -> "ai"
                13 -> "noHandwriting"
                14 -> "noWatermark"
                15 -> "NoShadow"
                16 -> "Color"
                17 -> "Auto"
                else -> throw NoWhenBranchMatchedException()
            }
            // Keys are lowercased, so the "ai" check when building the placement matches ordinal
            // 12. The HashSet also merges repeats: three Gray images add one "gray".
            histStrings.add(outputKey.lowercase())

            val file = host.aiFiles.getOrNull(ai)
            // Only a filter that differs from the image's saved one counts; sample images are skipped.
            if (file != null && host.lastFilters[file.o()] != filter.d() && !file.isSample) {
                val util: String? = when (filter.d().ordinal) {
                    12 -> if (host.isAiDocMode) "filter_aidoc" else "filter_aiid"
                    13 -> "filter_no_hand"
                    14 -> "filter_no_watermark"
                    else -> null
                }
                if (util != null) {
                    // The trailing dash separates entries. For ordinal 13 and then 14 the result
                    // is "filter_no_hand-filter_no_watermark-".
                    if (!multiUtility.contains(util)) {
                        multiUtility = multiUtility + util + "-"
                    }
                    // The value becomes "multi" once two different utilities follow each other,
                    // and it is never reset. In the 13-then-14 example, lastUtility ends as
                    // "filter_no_watermark".
                    if (util != lastUtility && lastUtility != null) {
                        efstfde = "multi"
                    }
                    lastUtility = util
                }
                needsSub = true
            }
        }

        // Full access turns off the gate even when filters changed.
        val needSub = !host.hasFullAccess && needsSub

        val currentFilter = host.recordAdapter?.getFilter(host.selectedPosition)
        if (currentFilter != null) {
            // The selected image's filter overrides the utility chosen in the loop. Here ordinal
            // 12 gives "filter_ai" whatever isAiDocMode is. Any other ordinal leaves lastUtility
            // as the loop set it.
            val util: String? = when (currentFilter.d().ordinal) {
                12 -> "filter_ai"
                13 -> "filter_no_hand"
                14 -> "filter_no_watermark"
                else -> null
            }
            if (util != null) {
                lastUtility = util
            }
        }
        // When no changed image and no selected filter maps to a utility, the extra falls back to
        // "filter_ai".
        val efstf = lastUtility ?: "filter_ai"
        val filterDetails = multiUtility

        if (!needSub) {
            cont.resume(true)
        } else {
            val provider = IapRepo.getInstance(host)
            val isSupportSubscriptionRegion = RemoteConfig.instance.isSupportSubscriptionRegion(host)
            // When shouldShowPurchase returns true, the page is skipped and the caller goes ahead.
            if (provider.shouldShowPurchase(isSupportSubscriptionRegion)) {
                // The continuation is resumed only while the coroutine is still active.
                if (cont.isActive) cont.resume(true)
            } else {
                val setupCount = provider.getPurchaseSetupCount()
                if (setupCount < 0) {
                    // A negative count is raised by one and the page is skipped. For example, -1
                    // stores 0, so a later call takes the page branch.
                    provider.setFirstVersion(setupCount + 1)
                    if (cont.isActive) cont.resume(true)
                } else {
                    val modeStr = when (mode) {
                        CropCounter.FilterModeAi -> "filter"
                        CropCounter.FilterModeTwo -> "filter2"
                        CropCounter.FilterModeThree -> "filter3"
                    }
                    var subscribeFromPlacement = modeStr
                    // Suffixes are added in HashSet iteration order, which is not sorted. With
                    // FilterModeTwo, {"docs","ai"} and isAiDocMode false, the result is
                    // "filter2_docs_aidoc" or "filter2_aidoc_docs".
                    for (h in histStrings) {
                        val suffix = if (h == "ai") {
                            if (host.isAiDocMode) "aiid" else "aidoc"
                        } else h
                        subscribeFromPlacement += "_$suffix"
                    }

                    val intent = SubscribeBaseActivity.Launcher.createIntentWithDefaults(
                        host,
                        3,
                        subscribeFromPlacement,
                        16
                    ).putExtra("efstf", efstf)
                        .putExtra("efstfde", efstfde)
                        .putExtra("efstfmutde", filterDetails)

                    host.logSubscribeEvent("sub_filter_filter", true)
                    submitCount += 1
                    // The callback holds cont, so the coroutine stays suspended until that
                    // callback resumes it. It is set before launch so that it is in place before
                    // any result can arrive.
                    host.resultCallback = FilterResultCallback(this@FilterSubscribeHelper, cont)
                    host.launcher.launch(intent)
                }
            }
        }
    }

    /**
     * Holds the running hide animation, so a later call or animateTipTransition can cancel it. It
     * is null when none is running.
     */
    var tipAnimator: ValueAnimator? = null

    /**
     * Forwards purchase events: onReady re-checks the tip, and both onClosed and onProductError
     * hide the tip group, empty its container and destroy the backup ad provider.
     */
    val hostListener: PurchaseListener = object : PurchaseListener {
        override fun onReady() {
            mayShowUnlockFilterTip()
        }

        override fun onClosed() {
            host.tipGroup?.visibility = View.GONE
            host.tipContainer?.removeAllViews()

            BackupAdConfigProvider.getProvider(host).destroy(host)
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onProductError(tag: String) {
            host.tipGroup?.visibility = View.GONE
            host.tipContainer?.removeAllViews()
            BackupAdConfigProvider.getProvider(host).destroy(host)
        }

        override fun onRestored() {}

        override fun onOfferSelected(
            activity: String,
            tag: String,
            value: String,
            price: String,
            currencyCode: String
        ) {
            // Offer details and exceptions go straight to OfferChecks, with no local handling.
            OfferChecks.checkOffer(activity, tag, value, price, currencyCode)
        }

        override fun onException(error: CodedException) {
            OfferChecks.checkException(error)
        }
    }

    /**
     * Shows the unlock tip while at least one non-sample image has an active filter that
     * differs from its saved one, and hides it otherwise.
     */
    fun mayShowUnlockFilterTip() {
        // The check goes on past this point when requestCode is 43544, or when the host lacks full
        // access.
        if (host.requestCode != 43544 && host.hasFullAccess) return
        val provider = IapRepo
            .getInstance(host)
        val isSupportSubscriptionRegion = RemoteConfig.instance.isSupportSubscriptionRegion(host)
        if (provider.shouldShowPurchase(isSupportSubscriptionRegion)) {
            val tipHolder = host.tipViewHolder
            // When the page would be skipped anyway, the tip is hidden, unless the holder was
            // dismissed by applyAutoFilter, which is then showing its removal message.
            if (!(tipHolder?.dismissed == true)) {
                host.tipGroup?.visibility = View.GONE
            }
            return
        }

        // The image scan runs on IO. View changes are switched back to Main, because Android views
        // may only be changed on the main thread.
        host.launch(Dispatchers.IO) {
            var showTip = false
            for (i in 0 until host.aiFiles.size) {
                val file = host.aiFiles.getOrNull(i) ?: continue
                val recordFilter = host.recordAdapter?.getFilter(i)
                if (file.isSample) continue
                val isHasFilter = recordFilter != null && recordFilter.h() &&
                    host.lastFilters.get(file.o()) == recordFilter.d()
                val isOriginalFilter = recordFilter != null && recordFilter.g()
                // The tip is shown for the first non-sample image whose filter has g() true,
                // unless h() is true and lastFilters already holds the same d().
                if (!isHasFilter && isOriginalFilter) {
                    showTip = true
                    break
                }
            }

            withContext(Dispatchers.Main) {
                val tipHolder = host.tipViewHolder
                // A dismissed holder means the removal message owns the tip views, so this update
                // is dropped.
                if (tipHolder?.dismissed == true) return@withContext
                if (showTip) {
                    animateTipTransition()
                    // The two show events are logged only on a change from GONE to visible, so
                    // repeated calls while the tip is shown do not log again.
                    if (host.tipGroup?.visibility == View.GONE) {
                        host.analytics.logEvent("filter_apply_show", "")
                        host.analytics.logEvent("filter_remove_show", "_apply")
                    }
                    host.tipGroup?.visibility = View.VISIBLE
                } else {
                    val tipGroup = host.tipGroup ?: return@withContext
                    // A tip that is not visible is reset and hidden at once. A visible tip instead
                    // slides out over 250 ms.
                    if (tipGroup.visibility != View.VISIBLE) {
                        animateTipTransition()
                        host.tipBadge?.visibility = View.GONE
                        tipGroup.visibility = View.GONE
                        setGroupViewsSelected(tipGroup, false)
                    } else {
                        tipAnimator?.cancel()
                        val rootView = tipGroup.rootView
                        val allViews = tipGroup.referencedIds.toList().mapNotNull { id -> rootView.findViewById<View>(id) }
                        // With no referenced views found there is nothing to animate, so the group
                        // is hidden at once.
                        if (allViews.isEmpty()) {
                            host.tipBadge?.visibility = View.GONE
                            tipGroup.visibility = View.GONE
                            setGroupViewsSelected(tipGroup, false)
                        } else {
                            // Slide by the view's height, or 60dp while it has not been measured yet.
                            val slideDistance = rootView.findViewById<View>(R.id.filter_remove_tip_text)
                                ?.takeIf { it.height > 0 }
                                ?.height?.toFloat()
                                ?: (60f * host.resources.displayMetrics.density)
                            // One flag object is handed to TipAnimationListener for the lifetime
                            // of this animator.
                            val cancelled = Ref.BooleanRef()
                            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                                duration = 250
                                addUpdateListener(TipUpdateListener(slideDistance, allViews))
                                addListener(TipAnimationListener(cancelled, this@FilterSubscribeHelper, tipGroup, allViews))
                                start()
                            }
                            // Storing the animator lets the next mayShowUnlockFilterTip or
                            // animateTipTransition cancel it partway through.
                            tipAnimator = animator
                        }
                    }
                }
            }
        }
    }

    /** Stops the tip animation and restores the tip views' position and alpha. */
    fun animateTipTransition() {
        // Without this reset, a slide cancelled partway would leave views shifted and faded.
        // Translation returns to 0 and alpha to 1.
        tipAnimator?.cancel()
        tipAnimator = null

        val tipGroup = host.tipGroup ?: return
        val rootView = tipGroup.rootView
        tipGroup.referencedIds.forEach { id ->
            rootView.findViewById<View>(id)?.let {
                it.translationY = 0f
                it.alpha = 1f
            }
        }
    }

    /**
     * Re-renders the selected image's filter when its output is missing, otherwise applies it.
     */
    fun applyCurrentFilter() {
        // Clearing suppressTip before applying lets the host show its tip again.
        host.suppressTip = false
        val filter = host.recordAdapter?.getFilter(host.selectedPosition)
        val file = host.currentAiFile()

        if (filter != null && file != null) {
            // The filter is applied directly when h() is false, or when the file already has
            // output for d(). Otherwise the adapter updates that position with false as its last
            // argument.
            if (!filter.h() || file.hasFilterOutput(host, filter.d())) {
                host.applyFilterAt(host.selectedPosition)
            } else {
                host.recordAdapter?.let { it.updateFilterAt(filter.d(), host.selectedPosition, false) }
            }
        }
    }


    fun applyFilterWithGate() {
        val isIdCard = host.docType?.captureType == CaptureType.ID_CARD
        // ID cards use COLOR and every other capture type uses AUTO. The same type is passed to
        // the gate and to applyAutoFilter.
        val filter = if (isIdCard) FilterType.COLOR else FilterType.AUTO
        val desired = Logger2.createFilter(host, filter)
        // ID cards skip the subscription gate.
        if (isIdCard) {
            applyAutoFilter(isIdCard, this, filter)
            return
        }

        // When tryShowSubscription returns true, applying is left to the FilterSubscribeAction
        // passed in. False means no page was shown, so the filter is applied here.
        if (!host.tryShowSubscription(
                initSubscribeRegion = true,
                filtered = desired,
                filterSubFlag = true,
                action = FilterSubscribeAction(isIdCard, this@FilterSubscribeHelper, filter)
            )
        ) {
            applyAutoFilter(isIdCard, this@FilterSubscribeHelper, filter)
        }
    }

    companion object {
        /**
         * Sets isSelected on each view the group references that can be found from its root. Ids
         * with no view are skipped.
         */
        fun setGroupViewsSelected(group: Group, selected: Boolean) {
            val rootView = group.rootView
            group.referencedIds.forEach { id ->
                rootView.findViewById<View?>(id)?.let { it.isSelected = selected }
            }
        }

        fun applyAutoFilter(
            isIdCard: Boolean,
            helper: FilterSubscribeHelper,
            filter: FilterType
        ) {
            // Persist the user's preference.
            if (isIdCard) {
                AppSettings.getInstance(helper.host).idCardFilter = FilterType.COLOR
            } else {
                AppSettings.getInstance(helper.host).filterType = FilterType.AUTO
            }

            val host = helper.host
            val adapter = host.recordAdapter
            val originalSelected = adapter?.getFilter(host.selectedPosition)
            // This is read before the loop replaces filters, so the check at the end uses the
            // filter that was selected before this call.
            val isCachedOriginalSelected = originalSelected?.h() == true

            if (adapter != null) {
                val pos = host.selectedPosition
                val list = adapter.data
                // The replacement type comes from the adapter's isColorPreferred, not from the
                // filter argument.
                val filterType = if (adapter.isColorPreferred) FilterType.COLOR else FilterType.AUTO
                val changedPositions = ArrayList<Int>()

                // Replace every matching filter with the automatic one.
                for (i in list.files.indices) {
                    val file = list.files.getOrNull(i) ?: break
                    val holder = list.holders.get(file.o())
                    val currentType = holder?.filter?.d()
                    // Only positions whose current type passes Logger2.isSupported are replaced
                    // and recorded. Files with no holder or no filter are left alone.
                    if (currentType != null && Logger2.isSupported(currentType)) {
                        list.updateFilter(file, Logger2.createFilter(list.context, filterType))
                        changedPositions.add(i)
                    }
                }

                for (i in changedPositions) {
                    // The selected position is refreshed with a TypedValue2 payload, and every
                    // other changed position is deselected.
                    if (i == pos) {
                        adapter.notifyItemChanged(pos, TypedValue2(108, null))
                    } else {
                        adapter.setItemSelected(i, false)
                    }
                }

                val host2 = adapter.owner
                adapter.currentList.size
                val th2 = host2.tipViewHolder
                if (th2 != null) {
                    val changed = changedPositions
                    val aiCount = host2.aiFiles.count { !it.isSample }
                    // For example, with 5 non-sample images, changes at [0,2] give
                    // MultipleTip(1,3), shown as "1, 3" through the pages string. Changes at all 5
                    // give NoneTip. Seven changes out of 10 give SingleTip(7).
                    val tip2: FilterRemoveTip? = if (changed.isEmpty()) null
                        else when {
                            aiCount > 0 && changed.size == aiCount -> FilterRemoveTip.NoneTip
                            changed.size < 6 -> FilterRemoveTip.MultipleTip(*changed.map { it + 1 }.toIntArray())
                            else -> FilterRemoveTip.SingleTip(changed.size)
                        }
                    val text2 = when (tip2) {
                        null -> null
                        is FilterRemoveTip.SingleTip -> host2.getString(R.string.filter_remove_tip_count, "${tip2.count}")
                        is FilterRemoveTip.MultipleTip -> {
                            val e = tip2.indices
                            if (e.size > 1) host2.getString(R.string.filter_remove_tip_pages, e.joinToString())
                            else host2.getString(R.string.filter_remove_tip_page, "${e.first()}")
                        }
                        is FilterRemoveTip.NoneTip -> host2.getString(R.string.filter_remove_tip_all)
                    }
                    if (text2 != null) {
                        // Show the removal message next to the lottie view, then dismiss it after 3 seconds.
                        th2.dismissed = true
                        th2.slideAnimator?.cancel()
                        th2.slideAnimator = null
                        th2.tipViews().forEach { v -> v.translationY = 0f; v.alpha = 1f }
                        th2.tipText.text = text2
                        val group2 = th2.tipGroup
                        group2.referencedIds.forEach { id ->
                            val tipView = group2.rootView.findViewById<View>(id) ?: return@forEach
                            // Views other than the text are made INVISIBLE, not GONE, so they keep
                            // their layout space while only the text shows.
                            tipView.visibility = if (id == R.id.filter_remove_tip_text) View.VISIBLE else View.INVISIBLE
                        }
                        th2.tipRoot.visibility = View.VISIBLE
                        th2.tipText.alpha = 0f
                        th2.tipLottie.cancelAnimation()
                        th2.tipLottie.progress = 0f
                        th2.tipLottie.playAnimation()
                        th2.fadeAnimator?.cancel()
                        val fadeAnimator = ObjectAnimator.ofFloat(th2.tipText, "alpha", 0f, 1f).apply { duration = 600; startDelay = 50 }
                        fadeAnimator.start()
                        th2.fadeAnimator = fadeAnimator
                        // The pending dismiss is removed before it is posted again, so repeated
                        // calls restart the 3-second timer instead of stacking dismissals.
                        th2.handler.removeCallbacks(th2.dismissTask)
                        th2.handler.postDelayed(th2.dismissTask, 3000L)
                    }
                }
                // The tip is refreshed whether or not a tip holder exists or any filter changed.
                host2.refreshTip()
            }

            // The filter type is applied again only when the filter selected before the change had
            // h() true.
            if (isCachedOriginalSelected) {
                host.coroutine?.applyFilterType(filter, true)
            }
            host.switchTip?.scheduleShow()
        }
    }
}
