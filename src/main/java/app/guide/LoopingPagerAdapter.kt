/*
 * Supplies the comment pages inside GuideAdapter's pager as an endless loop. It reports
 * Int.MAX_VALUE items and maps each position onto the pages list with modulo, so every position
 * shows one of the same few entries. GuideAdapter starts the pager near the middle at a multiple
 * of the page count, which puts the first entry on screen with room to swipe both ways.
 */
package app.guide

import zalrorio.scan.pdf.scanner.free.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch6.DelayedRunnable

class LoopingPagerAdapter(
    private val ctx: BaseGuideActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class PageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: AppCompatTextView = itemView.findViewById(R.id.loop_pager_name)
        val subtitleView: AppCompatTextView = itemView.findViewById(R.id.loop_pager_title)
        val extraView: AppCompatTextView = itemView.findViewById(R.id.loop_pager_content)
    }

    /**
     * Public because GuideAdapter uses its size to pick the start position; entries are shown in
     * list order and then repeat.
     */
    val pages: ArrayList<CommentInfo> = arrayListOf(
        CommentInfo(
            R.string.msg_item_I, R.string.comment_title_1, R.string.comment_content_1
        ), CommentInfo(
            R.string.comment_name_2, R.string.comment_title_2, R.string.comment_content_2
        ), CommentInfo(
            R.string.msg_item_E, R.string.comment_title_3, R.string.comment_content_3
        ), CommentInfo(
            R.string.msg_item_J, R.string.comment_title_4, R.string.comment_content_4
        ), CommentInfo(
            R.string.comment_name_5, R.string.comment_title_5, R.string.comment_content_5
        )
    )

    private val inflater: LayoutInflater = LayoutInflater.from(ctx)

    override fun getItemCount(): Int = Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_h1_guide_item_pager_page, null)
        return PageHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val page = holder as PageHolder
        holder.itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Maps the large adapter position back onto the five entries; for example, position
        // 1073741822 gives 1073741822 % 5 = 2, the third entry.
        val index = page.adapterPosition % pages.size
        val pageInfo = pages[index]

        holder.titleView.text = ctx.getString(pageInfo.name)

        holder.subtitleView.text = ctx.getString(pageInfo.title)

        holder.extraView.text = ctx.getString(pageInfo.content)

        // Posted to the text view's message queue, so DelayedRunnable runs on the UI thread after
        // this bind returns.
        holder.extraView.post(DelayedRunnable(holder, 23))
    }
}
