/*
 * Supplies three onboarding guide pages to a RecyclerView, each with a title, an image and a
 * description whose <b>…</b> pieces are shown in a rounded font. onBindViewHolder picks the page's
 * strings and drawable by position, stretches the item to fill its parent, and attaches a click
 * listener built from this adapter. The description markup is stripped to plain text while the
 * bold ranges are recorded, and those ranges then become FontTypefaceSpans. If any step throws,
 * the raw description is shown and the error is logged.
 */
package app.context

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.action.ActionClickListenerP
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.font.FontUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity

class GuideAdapter(val context: GuideActivity, val host: GuideActivity) : RecyclerView.Adapter<GuideAdapter.GuideViewHolder>() {
    val mInflater: LayoutInflater
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
        // Inflated with a null parent, so the XML root's layout params are dropped;
        // onBindViewHolder sets MATCH_PARENT params on each bind instead.
        val guideItemView = mInflater.inflate(R.layout.item_guide, null)
        return GuideViewHolder(guideItemView)
    }

    override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
        val textDescription = holder.descView
        val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        holder.itemView.layoutParams = layoutParams
        val page = when (position) {
            0 -> {
                Triple(
                    context.getString(R.string.guide_title_1),
                    context.getString(R.string.guide_desc_1),
                    R.drawable.img_guide_1
                )
            }

            1 -> {
                Triple(
                    context.getString(R.string.guide_title_2),
                    context.getString(R.string.guide_desc_2),
                    R.drawable.img_guide_2
                )
            }

            2 -> {
                Triple(
                    context.getString(R.string.guide_title_3),
                    context.getString(R.string.guide_desc_3),
                    R.drawable.img_guide_3
                )
            }

            else -> {
                // Positions past 2 reuse the third page; getItemCount returns 3, so normal binding
                // only asks for positions 0 to 2.
                Triple(
                    context.getString(R.string.guide_title_3),
                    context.getString(R.string.guide_desc_3),
                    R.drawable.img_guide_3
                )
            }
        }
        val desc = page.second
        val title = page.first
        val res = page.third

        holder.titleView.text = title

        try {
            holder.guideImg.setImageDrawable(context.getResources()
                .getDrawable(res, null))
        } catch (e: Exception) {
            ErrorLogger.log("gaaobvh", e)
        }

        ViewUtils.setClickListener(holder.itemView, ActionClickListenerP(this@GuideAdapter, 21))

        try {
            val lithe: Typeface? = FontUtils.loadTypeface(R.font.lithe_rounded_regular, context)

            // Split on <b> and strip </b>, remembering the bold ranges in the plain text
            val splits: List<String> = desc.split("<b>")
            val spans: MutableList<Pair<Int, Int>> = java.util.ArrayList<Pair<Int, Int>>()
            val pureText: java.lang.StringBuilder = java.lang.StringBuilder()
            // index counts the characters already appended to pureText, so the recorded ranges are
            // positions in the stripped text, not in desc.
            var index: Int = 0
            for (piece: String in splits) {
                var s: String = piece
                if (s.contains("</b>")) {
                    val startIndex: Int = index
                    // For "a<b>bc</b>d" the pieces are "a" and "bc</b>d"; at index 1, "</b>" sits
                    // at 2, so the range is (1,3), which covers "bc" in "abcd".
                    val endIndex: Int = s.indexOf("</b>") + index
                    spans.add(Pair(startIndex, endIndex))

                    s = s.replace("</b>", "")
                }

                index += s.length
                pureText.append(s)
            }
            val spannableString: SpannableStringBuilder = SpannableStringBuilder(pureText)

            for (pair in spans) {
                val spanStart: Int = pair.first
                val spanEnd: Int = pair.second

                // If the font failed to load, lithe!! throws into the catch, which shows desc
                // unstyled. SPAN_EXCLUSIVE_INCLUSIVE also extends the span to text inserted at its
                // end.
                spannableString.setSpan(FontTypefaceSpan(lithe!!, ""), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }

            textDescription.setText(spannableString)
        } catch (e: Exception) {
            textDescription.setText(desc)
            ErrorLogger.log("spanString" + e.message, e)
        }
    }

    override fun getItemCount(): Int {
        // Fixed at three, matching the three pages chosen by position in onBindViewHolder.
        return 3
    }

    /**
     * Looks up the title, description and image views once per inflated item, so binding reuses
     * them.
     */
    class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.guide_item_title)
        val descView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.guide_item_desc)
        val guideImg: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.guide_item_img)
    }

    init {
        // Runs before any view holder is created, so onCreateViewHolder always finds mInflater set
        // from the activity.
        this.mInflater = LayoutInflater.from(context)
    }
}
