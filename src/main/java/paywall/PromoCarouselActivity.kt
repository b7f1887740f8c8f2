/*
 * Runs an auto-scrolling promo carousel: an image pager shows the items of getPromoItems, and a
 * text pager with its dots follows it. initData binds both adapters, registers pageChangeListener
 * and jumps to a start page chosen by the "efstf" extra. Each selection rewinds the neighbouring
 * pages' animations, moves the text pager to the item's real index and, for item types 1 to 3,
 * queues a reset message on autoScrollHandler whose follow-up scrolls one page on. currentPage is
 * written by the listener and read by the handler, and onDestroy stops both.
 */
package paywall

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import callbacks.ActivityCallback
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import app.bridge2.ErrorLogger
import pager.PagerScroller
import zalrorio.scan.pdf.scanner.free.R
import touch.TouchListener

abstract class PromoCarouselActivity : SubscribeBaseActivity() {

    val MSG_RESET_ANIMATION = 1013
    val MSG_NEXT_PAGE = 1014

    var imagePager: ViewPager2? = null
    var textPager: ViewPager2? = null
    var dotsIndicator: DotsIndicator? = null
    /**
     * Adapter position of the selected image page, not an item index; use the modulo from
     * onPageSelected to reach getPromoItems.
     */
    var currentPage = 0

    val autoScrollHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Clearing every pending message first means only one reset or next-page chain is ever
            // queued.
            removeCallbacksAndMessages(null)
            try {
                val pager = imagePager ?: return
                // Index 0 of a ViewPager2 is its internal RecyclerView, the only way to reach the
                // current page's holder here.
                val rv = pager[0] as RecyclerView
                val holder = rv.findViewHolderForAdapterPosition(pager.currentItem)
                if (MSG_RESET_ANIMATION == msg.what) {
                    if (holder is DocumentView.Holder) {
                        holder.animationView().progress = 0f
                        holder.animationView().playAnimation()
                    }
                    // A reset message carries the wait before the next page, in ms, as obj;
                    // without a Long obj the chain ends here.
                    if (msg.obj is Long) {
                        // Looping is on unless "eb_loop" is present and false, so a launch without
                        // the extra loops.
                        if (!this@PromoCarouselActivity.intent.hasExtra("eb_loop") || this@PromoCarouselActivity.intent.getBooleanExtra("eb_loop", false)) {
                            this.sendEmptyMessageDelayed(MSG_NEXT_PAGE, msg.obj as Long)
                        }
                    }
                } else if (MSG_NEXT_PAGE == msg.what) {
                    if (!this@PromoCarouselActivity.intent.hasExtra("eb_loop") || this@PromoCarouselActivity.intent.getBooleanExtra("eb_loop", false)) {
                        // The scroll selects a new page, whose onPageSelected queues the next
                        // reset, so the carousel keeps cycling.
                        PagerScroller.smoothScrollToPage(pager, this@PromoCarouselActivity, this@PromoCarouselActivity.currentPage + 1)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.reportError("gaifahf", e)
            }
        }
    }

    val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            this@PromoCarouselActivity.currentPage = position
            // Neighbours are paused and rewound so they start from frame 0 when swiped in; no left
            // neighbour at position 0 and no right one at the last position.
            val leftPage = position - 1
            val rightPage = position + 1
            val itemCount = imagePager?.adapter?.itemCount ?: 0
            if (leftPage >= 0) {
                PromoCarouselActivity.restartLottieAt(this@PromoCarouselActivity, leftPage)
            }
            if (rightPage < itemCount) {
                PromoCarouselActivity.restartLottieAt(this@PromoCarouselActivity, rightPage)
            }
            autoScrollHandler.removeCallbacksAndMessages(null)
            // Maps the adapter position into 0..size-1, negatives included; with 6 items, 7 gives
            // 1 and -1 gives (-1 + 6) % 6 = 5.
            val realPosition = (position % getPromoItems().size + getPromoItems().size) % getPromoItems().size
            val type = getPromoItems()[realPosition].type
            if (type == 1 || type == 2 || type == 3) {
                val msg = autoScrollHandler.obtainMessage(MSG_RESET_ANIMATION)
                // Type 2 items wait 5 s before the next page, types 1 and 3 wait 2.5 s; the reset
                // itself runs 300 ms after selection. Other types get no message, so the carousel
                // stops on them.
                msg.obj = if (type == 2) 5000L else 2500L
                autoScrollHandler.sendMessageDelayed(msg, 300L)
            }
            textPager?.setCurrentItem(realPosition, false)
            if (dotsIndicator == null || dotsIndicator!!.visibility != View.VISIBLE) {
                dotsIndicator?.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initData() {
        super.initData()
        imagePager = findViewById(R.id.payView)
        textPager = findViewById(R.id.textPager)

        imagePager?.getChildAt(0)?.setOnTouchListener(TouchListener(this, 1))
        imagePager?.setAdapter(DocumentView(this, getPromoItems(), ActivityCallback(this, 20)))
        imagePager?.registerOnPageChangeCallback(pageChangeListener)

        // Start near the middle of a virtually endless list so the carousel can scroll both ways.
        val itemCount = getPromoItems().size
        // startingPosition is a multiple of itemCount, so it maps to item 0; with 6 items the
        // correction is 3 and the start is 1073741820.
        val correction = 1073741823 % itemCount
        var startingPosition = 1073741823 - correction

        dotsIndicator = findViewById(R.id.spring_dots_indicator)
        textPager?.setAdapter(CompressTask(this, getPromoItems()))
        dotsIndicator?.setViewPager2(textPager!!)
        dotsIndicator?.setEnabled(false)

        var subMenu = ""
        if (intent.hasExtra("efstf")) {
            val extra = intent.getStringExtra("efstf")
            if (extra != null) {
                subMenu = extra
            }
        }
        // The offsets land on items 1 (no handwriting), 2 (no watermark), 3 (Word) and 4 (PDF
        // edit) of getPromoItems; "filter_ai" and any other value stay on item 0.
        when (subMenu) {
            "filter_no_hand" -> startingPosition = 1073741824 - correction
            "filter_no_watermark" -> startingPosition = 1073741825 - correction
            "pdf_edit" -> startingPosition = 1073741827 - correction
            "word_edit" -> startingPosition = 1073741826 - correction
            "filter_ai" -> startingPosition = startingPosition
        }
        imagePager?.setCurrentItem(startingPosition, false)
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Clearing the handler stops queued resets and page turns from reaching the pager after
        // destruction.
        imagePager?.unregisterOnPageChangeCallback(pageChangeListener)
        autoScrollHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * A position that is not laid out has no holder, so nothing is reset for it.
         */
        @JvmStatic
        fun restartLottieAt(c: PromoCarouselActivity, position: Int) {
            try {
                val pager = c.imagePager ?: return
                val rv = pager[0] as RecyclerView
                val holder = rv.findViewHolderForAdapterPosition(position)
                if (holder != null && holder is DocumentView.Holder) {
                    val lav = holder.animationView()
                    lav.pauseAnimation()
                    lav.progress = 0f
                }
            } catch (e: Exception) {
                ErrorLogger.reportError("panfht", e)
            }
        }

        /**
         * A new list is built on each call, and callers mix sizes and indexes from separate calls,
         * so order and length must stay fixed; initData's offsets and onPageSelected's types
         * depend on this order.
         */
        @JvmStatic
        fun getPromoItems(): List<LoaderRegistry> {
            return listOf(
                LoaderRegistry(1, AdChoices(R.string.iap_ai_filter, 0, "iap_ai_filter/iap_filter.json", "iap_ai_filter/images")),
                LoaderRegistry(1, AdChoices(R.string.iap_no_handwriting, 0, "iap_no_handwriting/iap_nohandwriting.json", "iap_no_handwriting/images")),
                LoaderRegistry(1, AdChoices(R.string.iap_no_watermark, 0, "iap_no_watermark/iap_nowatermark.json", "iap_no_watermark/images")),
                LoaderRegistry(3, AdChoices(R.string.edit_word, R.drawable.img_scan_word, "", "")),
                LoaderRegistry(3, AdChoices(R.string.pdf_edit_title, R.drawable.img_scan_edit_source, "", "")),
                LoaderRegistry()
            )
        }
    }
}
