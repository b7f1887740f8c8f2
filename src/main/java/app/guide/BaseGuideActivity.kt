/*
 * Runs a paged onboarding guide in a ViewPager2. Subclasses supply the pages, the pager and the
 * navigation views. initViews starts remote config and ad loading. initData may show a full-screen
 * ad, then binds GuideAdapter to the pager and registers pageChangeListener. Each page selection
 * records currentPage, rewinds the neighbouring pages through resetPageAnimation and, by page
 * style, posts a delayed message that messageHandler applies to the current item's view holder.
 * onNextClicked and onBackPressed move one page at a time, leaving for ToolsGuideActivity after
 * the last page. onDestroy clears queued messages and releases players before unregistering the
 * callback.
 */
package app.guide

import norrelia.AdDisplayHelper
import norrelia.AdProviderDefault
import norrelia.AdProviderSubscription
import norrelia.CountryAdConfigProvider
import norrelia.FullAdVolumeController
import norrelia.SplashAdHelper
import norrelia.SplashNewUserConfig
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import device.DeviceUtils
import app.bridge2.ErrorLogger
import app.util2.MiscUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.splash.tools.ToolsGuideActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.logGuideEvent
import app.base2.BaseAppActivity

/**
 * Subclasses must have all four abstract members usable by the time initData runs, since it reads
 * each of them there.
 */
abstract class BaseGuideActivity : BaseAppActivity() {

    /**
     * Set by the first call to onPageScrollStateChanged(). Until then onPageSelected() skips its
     * show event, because initData already logs the first page.
     */
    private var userScrolled = false
    /**
     * Index last passed to onPageSelected(). It stays 0 until the first page change.
     */
    private var currentPage = 0

    abstract val viewPager: ViewPager2
    abstract val ltrNavView: View
    abstract val rtlNavView: View
    /**
     * Page order in this list is pager order: its indices are the adapter positions used by
     * currentPage, onNextClicked and the handlers, and each item's style picks the delayed action
     * in onPageSelected.
     */
    abstract val guidePages: ArrayList<GuideItemInfo>

    /**
     * Remote config is initialized first because the ad decision and the language event below both
     * read RemoteConfig.getInstance().
     */
    override fun initViews() {
        RemoteConfig.getInstance().initialize(this)
        AdProviderDefault.getInstance(this).loadAd()
        CountryAdConfigProvider.getInstance(this).loadAd()

        // On a restricted device no guide ad is considered at all, but the language event below is
        // still logged.
        if (!DeviceUtils.isRestricted(this)) {
            // Premium users never need the ad; for others any showGuideAd value other than the
            // string "0" turns it on.
            val needAd = if (RemoteConfig.isPremium(this)) {
                false
            } else {
                DebugChecks.getInstance(this)
                val cfg = RemoteConfig.getInstance()
                !cfg.showGuideAd.equals("0")
            }
            // The ad is requested only when it is wanted and AdDisplayHelper reports that it can
            // neither be shown nor has loaded yet.
            if (needAd && !AdDisplayHelper.canShowAd(this)
                && !AdDisplayHelper.hasAdLoaded(this)
            ) {
                AdDisplayHelper.showAdIfTimeAllows(this, true)
            }
        }

        val cfgFinal = RemoteConfig.getInstance()
        // Logs exactly one of the two match events on every call, Y when hasSupportSubscription()
        // is true.
        if (cfgFinal.hasSupportSubscription()) {
            AnalyticsTracker.logAction("guide_language", "guide_language_match_Y")
        } else {
            AnalyticsTracker.logAction("guide_language", "guide_language_match_N")
        }
    }

    /**
     * Logs the guide show, optionally shows the splash ad, then sets up the pager; the first-page
     * event at the end reads currentPage, which starts at 0.
     */
    override fun initData() {
        logGuideEvent(this, "new_guide_show", "new_sub_guide_show")

        // The ad shows only when splash ads and guide ads are both enabled and SplashAdHelper has
        // one ready.
        if (RemoteConfig.getInstance().isSplashAdEnabled(this) &&
            RemoteConfig.getInstance().isGuideAdEnabled(this) &&
            SplashAdHelper.isReady(this)) {
            // Each override calls super first so the base controller's handling runs before the
            // guide events; the show events are logged only when shown is true.
            val cb = object : FullAdVolumeController(this) {
                override fun onAdShown(shown: Boolean) {
                    super.onAdShown(shown)
                    if (shown) {
                        AnalyticsTracker.logAction("fullad", "fullad_show_" + "splash")
                        logGuideEvent(this@BaseGuideActivity, "new_ad1_show", "new_sub_ad1_show")
                    }
                }

                override fun onAdClose() {
                    super.onAdClose()
                    logGuideEvent(this@BaseGuideActivity, "new_ad1_close", "new_sub_ad1_close")
                }
            }
            // The listener is attached before showAd so that display's shown and close callbacks
            // reach it.
            SplashAdHelper.setAdListener(this, cb)
            SplashAdHelper.showAd(this)
        }

        val adapter = GuideAdapter(this, guidePages)
        // A limit of 5 keeps up to five pages on each side bound, so every holder of the five-page
        // buildGuideList exists; resetPageAnimation and messageHandler look holders up by adapter
        // position and find nothing for unbound pages.
        viewPager.setOffscreenPageLimit(5)
        viewPager.setAdapter(adapter)
        // Registered here and removed at the end of onDestroy.
        viewPager.registerOnPageChangeCallback(pageChangeListener)

        val showLtr = ltrNavView
        val showRtl = rtlNavView
        // Exactly one navigation view is visible: the one in ltrNavView on large screens,
        // otherwise the one in rtlNavView.
        if (MiscUtils.isLargeScreen(this)) {
            showRtl.setVisibility(View.GONE)
            showLtr.setVisibility(View.VISIBLE)
        } else {
            showRtl.setVisibility(View.VISIBLE)
            showLtr.setVisibility(View.GONE)
        }

        // For right-to-left locales both views are mirrored with scaleX -1, whichever one is
        // visible; API 24 and up read the first entry of the locale list.
        if (TextUtils.getLayoutDirectionFromLocale(
            if (Build.VERSION.SDK_INT >= 24) resources.configuration.locales.get(0)
            else resources.configuration.locale
        ) == View.LAYOUT_DIRECTION_RTL) {
            showRtl.setScaleX(-1.0f)
            showLtr.setScaleX(-1.0f)
        }

        // The first page's show event is logged here because onPageSelected skips it until
        // userScrolled is set; getOrNull keeps an empty guidePages from throwing, and a null
        // analyticStr logs nothing.
        val startItem = guidePages.getOrNull(currentPage)
        if (startItem != null) {
            val tag = startItem.analyticStr
            if (tag != null) {
                AnalyticsTracker.logAction("appopen_new_ab", "appopen_guide_show_" + tag)
            }
        }
    }

    override fun isGuideScreen(): Boolean = true

    /**
     * Logs a click for the current page, then either leaves the guide from the last page or
     * scrolls one page forward.
     */
    fun onNextClicked() {
        val vp = viewPager
        val currentItem = guidePages.getOrNull(currentPage)
        if (currentItem != null) {
            val tag = currentItem.analyticStr
            if (tag != null) {
                AnalyticsTracker.logAction("appopen_new_ab", "appopen_guide_click_" + tag)
            }
        }

        (if (RemoteConfig.getInstance().isGuideVariantB1(this)) "B1" else "Old").equals("Old")

        // The suffix is 1-based: on the second page, current item 1, the action is
        // "guide_next_click_sub_p2".
        AnalyticsTracker.logAction("guide_welcome", "guide_next_click_sub_p" + (viewPager.getCurrentItem() + 1))

        // On the last page, for example index 4 of five pages, the guide ends: both ad providers
        // reload, ToolsGuideActivity starts, and this activity finishes so that back does not
        // return here.
        if (vp.getCurrentItem() == guidePages.size - 1) {
            logGuideEvent(this, "new_guide_ok", "new_sub_guide_ok")
            AdProviderDefault.getInstance(this).loadAd()
            CountryAdConfigProvider.getInstance(this).loadAd()
            startActivity(Intent(this, ToolsGuideActivity::class.java))
            finish()
        } else {
            // The true flag animates the move, and the new page's selection then runs
            // onPageSelected.
            vp.setCurrentItem(vp.getCurrentItem() + 1, true)
        }
    }

    /**
     * Back steps one page toward the start and only finishes the activity on page 0; super is not
     * called, so the default back handling never runs.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (viewPager.getCurrentItem() <= 0) {
            finish()
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersiveMode()
    }

    /**
     * Clears timers, stops the media and animations of bound pages, then unregisters the page
     * callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdProviderSubscription.getInstance(this).unregister(this)
        SplashNewUserConfig.getInstance(this).destroy()
        // Drops every pending auto-slide, animation restart and video message so none of them
        // touches the pager after destruction.
        messageHandler.removeCallbacksAndMessages(null)

        try {
            // viewPager[0] is the pager's first child, cast to RecyclerView; only its attached
            // children are visited, so unbound pages are skipped.
            val child = viewPager[0] as RecyclerView
            var i = 0
            val childCount = child.getChildCount()
            while (i < childCount) {
                val holder = child.getChildViewHolder(child.getChildAt(i))
                if (holder is GuideAdapter.PlayerHolder) {
                    val player = holder.player
                    if (player != null) {
                        // A playing player is stopped before release, and holder.player is cleared
                        // afterwards so later code finds no player.
                        if (player.isPlaying()) player.stop()
                        player.release()
                    }
                    holder.player = null
                } else if (holder is GuideAdapter.AnimatedHolder) {
                    holder.animationView().cancelAnimation()
                }
                i++
            }
        } catch (e1: Exception) {
            // Any failure in this loop is logged and swallowed so the callback is still
            // unregistered below.
            ErrorLogger.log("gaifalhf", e1)
        }

        viewPager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(pos: Int, offset: Float, offsetPx: Int) {}

        // nextPos also serves as the 1-based page number in the welcome event, so position 0 logs
        // "guide_welcome_show_sub_p1".
        override fun onPageSelected(position: Int) {
            val nextPos = position + 1
            val prevPos = position - 1
            val total = guidePages.size

            currentPage = position
            // Only the direct neighbours are rewound, so returning to either one shows it from the
            // start; pages two or more away keep their state.
            if (prevPos >= 0) resetPageAnimation(this@BaseGuideActivity, prevPos)
            if (nextPos < total) resetPageAnimation(this@BaseGuideActivity, nextPos)

            AnalyticsTracker.logAction("guide_welcome", "guide_welcome_show_sub_p" + nextPos)
            // Clearing first leaves at most the current page's message pending.
            messageHandler.removeCallbacksAndMessages(null)

            val info = guidePages[position]
            // Style 2 starts auto-slide after 5000 ms, styles 7 and 8 restart the animation after
            // 200 ms, and style 9 plays the video after 200 ms; any other style schedules nothing.
            when (info.style) {
                2 -> messageHandler.sendEmptyMessageDelayed(msgAutoSlide, 5000L)
                7, 8 -> messageHandler.sendEmptyMessageDelayed(msgLottieReset, 200L)
                9 -> messageHandler.sendEmptyMessageDelayed(msgVideoPlay, 200L)
            }

            // Once userScrolled is set, every later selection logs its show event, including
            // returns to page 0.
            if (userScrolled) {
                val item = guidePages.getOrNull(position)
                if (item != null) {
                    val tag = item.analyticStr
                    if (tag != null) {
                        AnalyticsTracker.logAction("appopen_new_ab", "appopen_guide_show_" + tag)
                    }
                }
            }
        }

        // Any scroll state change sets the flag, and nothing clears it again.
        override fun onPageScrollStateChanged(state: Int) {
            if (!userScrolled) {
                userScrolled = true
            }
        }
    }

    /**
     * Runs on the main looper, so it may touch the views. Each message acts on the current item's
     * holder, which can be null; in that case only the auto-slide repost happens.
     */
    private val messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Removing everything first means at most the auto-slide repost below stays queued.
            removeCallbacksAndMessages(null)
            try {
                val child = viewPager[0] as RecyclerView
                val holder = child.findViewHolderForAdapterPosition(viewPager.getCurrentItem())
                val what = msg.what

                // The nested pager advances one page, then the message reposts itself every 5000
                // ms until onPageSelected or onDestroy clears the queue; the repost happens even
                // when the holder isn't a PagerHolder.
                if (msgAutoSlide == what) {
                    if (holder is GuideAdapter.PagerHolder) {
                        GuidePagerAnimator.smoothScrollToPage(holder.pager, this@BaseGuideActivity, holder.pager.getCurrentItem() + 1)
                    }
                    sendEmptyMessageDelayed(msgAutoSlide, 5000L)
                } else if (msgLottieReset == what) {
                    if (holder is GuideAdapter.AnimatedHolder) {
                        holder.animationView().setProgress(0.0f)
                        holder.animationView().playAnimation()
                    }
                } else if (msgVideoPlay == what && holder is GuideAdapter.PlayerHolder) {
                    val player = holder.player
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.seekTo(0L)
                        } else {
                            player.setPlayWhenReady(true)
                            player.seekTo(0L)
                        }
                    }
                }
            } catch (e1: Exception) {
                // Errors such as a failed cast are logged and swallowed; one thrown before the
                // repost ends the auto-slide cycle, since the queue was already cleared.
                ErrorLogger.log("gaifalhf", e1)
            }
        }
    }

    companion object {

        // Message ids handled by messageHandler
        private const val msgAutoSlide = 1012
        private const val msgLottieReset = 1013
        private const val msgVideoPlay = 1014

        /**
         * Rewinds the page at pageIndex without releasing anything: an animation is paused at
         * progress 0, and a player is paused if playing and sought to 0. An unbound page is left
         * as it is.
         */
        fun resetPageAnimation(activity: BaseGuideActivity, pageIndex: Int) {
            try {
                val child = activity.viewPager[0] as RecyclerView
                val holder = child.findViewHolderForAdapterPosition(pageIndex)
                if (holder != null) {
                    if (holder is GuideAdapter.AnimatedHolder) {
                        val anim = holder.animationView()
                        anim.pauseAnimation()
                        anim.setProgress(0.0f)
                    } else if (holder is GuideAdapter.PlayerHolder) {
                        val player = holder.player
                        if (player != null) {
                            if (player.isPlaying()) player.pause()
                            player.seekTo(0L)
                        }
                    }
                }
            } catch (e1: Exception) {
                ErrorLogger.log("panfht", e1)
            }
        }

        /**
         * Builds five pages: a style 0 page, the three style 1 items, then a style 2 page. On the
         * style 2 page onPageSelected() starts the 5 s auto-slide.
         */
        fun buildGuideList(): ArrayList<GuideItemInfo> {
            val list = ArrayList<GuideItemInfo>()
            list.add(GuideItemInfo(0, null, null, null, "trusted"))
            list.addAll(defaultGuideItems())
            list.add(GuideItemInfo(2, null, null, null, "review"))
            return list
        }

        /**
         * Returns a new list on each call, with the three style 1 pages in display order;
         * buildGuideList inserts them between its first and last page.
         */
        fun defaultGuideItems(): ArrayList<GuideItemInfo> {
            return arrayListOf(
                GuideItemInfo(1, R.string.guide_item_title_1, R.string.guide_item_desc_1, R.drawable.guide_icon_1, "f1"),
                GuideItemInfo(1, R.string.guide_item_title_4, R.string.guide_item_desc_4, R.drawable.guide_icon_2, "f2"),
                GuideItemInfo(1, R.string.guide_item_title_2, R.string.guide_item_desc_2, R.drawable.guide_icon_3, "f3")
            )
        }
    }
}
