package app.filter

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.filter.BaseFilterActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterSub
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity

/**
 * Runs one subscription step of the filter screen: an unlock opens the filter plan page, where
 * the purchase itself is made; nothing is unlocked here.
 */
class FilterSubTask(
    private val model: BaseFilterActivity.FilterModel,
    private val sub: FilterSub,
    private val source: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.pendingSub = sub
        when (sub) {
            FilterSub.Unlock -> withContext(Dispatchers.Main) {
                val activity = model.activity
                val intent = Intent(activity, Page1PlanFilterDiscountSubscribeActivity::class.java)
                if (source != null) intent.putExtra("from", source)
                activity.startActivity(intent)
            }
        }
    }
}
