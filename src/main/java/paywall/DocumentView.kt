package paywall

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener

/**
 * The picture pages of a paywall's feature carousel. The list is virtually endless: position p
 * shows item p modulo the item count, so the pager can scroll both ways from the middle.
 * An animation that cannot be loaded goes to [onFailure] and leaves its page blank.
 */
class DocumentView(
    private val activity: Activity,
    private val items: List<LoaderRegistry>,
    private val onFailure: LottieListener<Throwable>,
) : RecyclerView.Adapter<DocumentView.Holder>() {

    /** One page: its animation view, which also shows a plain picture. */
    class Holder(private val view: LottieAnimationView) : RecyclerView.ViewHolder(view) {
        fun animationView(): LottieAnimationView = view
    }

    override fun getItemCount(): Int = if (items.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LottieAnimationView(activity)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.setFailureListener(onFailure)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position % items.size]
        val view = holder.animationView()
        view.cancelAnimation()
        view.setImageDrawable(null)
        val content = item.content ?: return
        when (item.type) {
            1 -> {
                view.imageAssetsFolder = content.animationImages
                view.setAnimation(content.animationJson)
                view.progress = 0f
            }
            3 -> if (content.imageRes != 0) view.setImageResource(content.imageRes)
        }
    }
}
