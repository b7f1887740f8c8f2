/*
 * Handles the result of an activity launched from the crop screen. On RESULT_OK it runs the
 * success callback, rebuilds the page list from the current document, and refreshes the pager at
 * the given position. Any other result code is ignored.
 */
package app.crop

import android.app.Activity
import androidx.activity.result.ActivityResult
import app.ai.AiDocumentStore
import app.base2.BaseAppActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity

class ActivityResultHandler(val onSuccess: Runnable, val activity: CutActivity, val position: Int) :
    BaseAppActivity.ActivityResultCallback {

    override fun onResult2(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            onSuccess.run()

            activity.run {
                // Pages are rebuilt rather than edited in place, so the list matches the
                // document's current file list.
                pages.clear()
                AiDocumentStore.getInstance(activity).currentDocument?.fileList?.also {
                    pages.addAll(it)
                }

                ready = false
                pagerAdapter?.notifyDataSetChanged()
                pagerView?.setCurrentItem(position, false)
                currentPage = position

                // A new refresh starts only when there is no job or the previous one is no longer
                // active, so overlapping results don't run refreshPages twice.
                if(coroutineJob == null || coroutineJob?.isActive != true) {
                    val pos = position
                    coroutineJob = launch(Dispatchers.Main) {
                        refreshPages(pos, this@run)
                    }
                }

                // loadAfterChange runs on the IO dispatcher alongside the main-thread refresh.
                launch(Dispatchers.IO) {
                    loadAfterChange(activity)
                }
            }
        }
    }
}
