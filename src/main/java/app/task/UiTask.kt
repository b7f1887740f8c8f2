/*
 * Runs one UI-side action, chosen by the type given at construction, and casts its three untyped
 * arguments to what that branch needs. Branches forward downstream format changes, size a
 * signature container to a bitmap's aspect ratio, delegate to static helpers and fit file names
 * into list rows. Others resolve a URL and pass the result on, build the pages of a subscription
 * pager, or report a save error to a page list view. Casts happen only when run, so a type paired
 * with the wrong arguments fails at that point with ClassCastException.
 */
package app.task

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.debug.click.DeferredActionRunnable
import app.merge.sort.MergeFileAdapter
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import app.utils.CollectionUtils2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.spw.wp.control.PrintWord
import com.inmobi.media.Pd_2
import com.inmobi.media.Td_2
import com.inmobi.media.v6_2
import files.media.MediaFileModel
import java.io.Serializable
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFileListAdapter
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureImageAdapter
import zalrorio.scan.pdf.scanner.free.utils.fittedText
import zalrorio.scan.pdf.scanner.free.utils.setFittedText
import zalrorio.scan.pdf.scanner.free.view.NoScrollViewPager
import zalrorio.scan.pdf.scanner.free.view.ViewPagerScroller
import tracking.StatClient
import tracking.UrlDispatcher
import tracking.UrlResolveCallback
import tracking.UrlResolveTask
import ui.dialog3.SubscriptionPagerDialog
import zalrorio.scan.pdf.scanner.free.R

/** Runs one of several UI-side actions, selected by [type], on the three captured arguments. */
class UiTask(val type: Int, val arg1: Any?, val arg2: Any?, val arg3: Any?) : Runnable {

    override fun run() {
        when (type) {
            // Unpacks arguments the same way as the upstream-discard case in DeferredTask, except
            // that the period id may be null here.
            0 -> {
                val eventListener = (arg1 as PageBinder.PageBinderHolder).owner.eventListener
                val pair = arg2 as Pair<*, *>
                eventListener.onDownstreamFormatChanged(pair.first as Int,
                        pair.second as MediaSource.MediaPeriodId?,
                    arg3 as MediaLoadData)
            }
            // Fits the bitmap's aspect ratio inside the image view's current size. For example, a
            // 200x100 view (ratio 2) with a 300x100 bitmap (ratio 3) keeps width 200 and gets
            // height 66. A 100x100 bitmap (ratio 1) in the same view keeps height 100 and gets
            // width 100.
            1 -> {
                val holder = arg1 as SignatureImageAdapter.SignatureImageViewHolder
                val width = holder.imageView.width.toFloat()
                val height = holder.imageView.height.toFloat()
                val bitmap = arg2 as Bitmap
                val ratio = bitmap.width.toFloat() / bitmap.height
                val params = arg3 as ViewGroup.LayoutParams
                if (ratio > width / height) {
                    params.width = width.toInt()
                    params.height = (width / ratio).toInt()
                } else {
                    params.height = height.toInt()
                    params.width = (height * ratio).toInt()
                }
                // The params object passed in is changed and then assigned, so the caller's
                // instance ends up with the new size.
                holder.bottomContainer.layoutParams = params
            }
            // Cases 2 and 3 only cast their arguments and pass them to static helpers.
            2 -> Pd_2.c(arg1 as String, arg2 as Map<*, *>, arg3 as Td_2)
            3 -> v6_2.f(arg1 as v6_2, arg2 as String?, arg3 as String?)
            4 -> {
                val titleView = (arg1 as ImportFileListAdapter.ItemViewHolder).titleView
                val adapter = arg2 as ImportFileListAdapter
                // Falls back to the adapter's available width when the title has not been measured
                // yet and reports width 0.
                val titleWidth = if (titleView.width != 0) {
                    titleView.width.toFloat()
                } else {
                    adapter.availableWidth
                }
                val fileName = (arg3 as MediaFileModel).fileName
                // With an empty query the name is only fitted and assigned, and otherwise the
                // query-aware variant is used.
                if (adapter.query.length == 0) {
                    titleView.text = fittedText(fileName, titleView, titleWidth, adapter.context)
                } else {
                    setFittedText(fileName, titleView, adapter.query, titleWidth, adapter.context)
                }
            }
            5 -> {
                val fileName = (arg1 as MediaFileModel).fileName
                val nameView = (arg2 as MergeFileAdapter.FileViewHolder).nameView
                val adapter = arg3 as MergeFileAdapter
                setFittedText(fileName, nameView, adapter.query,
                        nameView.width.toFloat(),
                        adapter.context)
            }
            // Fetches the task's URL and treats the response content as the resolved URL. An empty
            // or null result is reported with code 7004. If the task has a listener, a type-24
            // runnable carrying that value is still posted to the dispatcher.
            6 -> {
                val task = arg1 as UrlResolveTask
                val url = task.url
                val response = StatClient().request(arg2 as Context?, url, null, null)
                val resolvedUrl = response.content as String?
                if (TextUtils.isEmpty(resolvedUrl)) {
                    (arg3 as UrlResolveCallback).reportError(2, 1, 7004, "resolvedUrl is empty, url=" + url + ", responseCode=" + response.responseCode)
                }
                if (task.listener != null) {
                    UrlDispatcher.post(DeferredActionRunnable(24, task, resolvedUrl))
                }
            }
            // Inflates one page per animation item and appends it to dialog.pages, keeping
            // anything already there. It then installs an adapter over the list from toList and
            // disables the pager.
            7 -> {
                val dialog = arg1 as SubscriptionPagerDialog
                val activity = arg3 as FragmentActivity
                val pager = arg2 as NoScrollViewPager
                val pages = dialog.pages
                val it = dialog.animationItems.iterator()

                while (it.hasNext()) {
                    val item = it.next()
                    val view = LayoutInflater.from(activity).inflate(2131558595, pager, false)
                    val lottieAnimationView = view.findViewById<LottieAnimationView>(2131361904)
                    // An item with an empty file name gets a fallback background, and its whole
                    // page is made invisible instead of loading an animation.
                    if (item.fileName.length > 0) {
                        lottieAnimationView.setAnimation(item.fileName)
                    } else {
                        lottieAnimationView.setBackgroundResource(2131231605)
                        view.visibility = View.INVISIBLE
                    }
                    val titleView = view.findViewById<AppCompatTextView>(R.id.dialog_tv_message)
                    // The message view may be missing from the inflated layout, and then the page
                    // is kept without text.
                    if (titleView != null) {
                        titleView.text = activity.getString(item.textResId)
                    }
                    pages.add(SubscriptionPagerDialog.FilterViewHolder(view, lottieAnimationView, titleView))
                }
                pager.adapter = SubscriptionPagerDialog.PageAdapter(CollectionUtils2.toList(pages))
                pager.isEnabled = false
                // The 900 ms decelerating scroller applies to later page changes, while the
                // initial jump below is not animated because smooth scrolling is passed as false.
                val scroller = ViewPagerScroller(activity, DecelerateInterpolator(0.8f))
                scroller.scrollDuration = 900
                scroller.attachTo(pager)
                // Starts on the last page, and when there are no items and pages is empty this
                // index is -1.
                dialog.pageIndex = pages.size - 1
                pager.setCurrentItem(dialog.pageIndex, false)
            }
            else -> {
                // Picks the dialog content from the error payload. A Throwable is shown as is with
                // an empty message, a String becomes both the message and a wrapped exception, and
                // null or any other value gets a generic error.
                val serializable = arg2 as Serializable?
                val word = arg1 as PrintWord
                try {
                    val pageListView = word.pageListView
                    if (pageListView != null) {
                        if (serializable is Throwable) {
                            pageListView.showErrorDialog("", serializable)
                        } else if (serializable is String) {
                            pageListView.showErrorDialog(serializable, Exception("save failed: $serializable"))
                        } else {
                            pageListView.showErrorDialog("error", Exception("save failed"))
                        }
                        // Success is logged only when debug logging is on and a page list view
                        // existed.
                        if (word.debugLogging) {
                            Log.d("PrintWord", "saveEdit sendSaveErrorSafely: Error reported via post successfully")
                        }
                    }
                } catch (th: Throwable) {
                    // If reporting throws, the error is logged and the first slot of the caller's
                    // BooleanArray is set false to record that the report did not go through.
                    Log.e("PrintWord", "saveEdit sendSaveErrorSafely: Error in post runnable", th)
                    (arg3 as BooleanArray)[0] = false
                }
            }
        }
    }
}
