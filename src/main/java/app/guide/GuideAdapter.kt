/*
 * Builds the guide screen from a list of GuideItemInfo entries, using each entry's style as the
 * RecyclerView view type to pick one of seven holder kinds. onCreateViewHolder inflates a phone or
 * large-screen layout for that kind. onBindViewHolder then fills it with text and icons, a nested
 * looping comment pager, a Lottie animation or an ExoPlayer showing a bundled video. The window
 * callbacks stop animations and release players while pages are off screen. A null player field is
 * the cue for onViewAttachedToWindow to bind the page again, and bind failures are logged through
 * ErrorLogger.
 */
package app.guide

import zalrorio.scan.pdf.scanner.free.R
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.AssetDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.bridge2.ErrorLogger
import lang.DeviceType
import app.fileutil.LanguageUtil
import app.util2.MiscUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.common.collect.ImmutableList

/**
 * The activity is the context for inflation, strings, resources and screen-size checks;
 * itemInfoList is only read by position, so its size and order fix the pages.
 */
class GuideAdapter(
    private val activity: BaseGuideActivity,
    private val itemInfoList: List<GuideItemInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Header holder for style 0; at bind its title gets the app name inserted into a format
     * string.
     */
    class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: AppCompatTextView = itemView.findViewById(R.id.h2wll_title)
    }

    class PagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pager: ViewPager2 = itemView.findViewById(R.id.h1gai_pager)
    }

    class TitleOnlyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: AppCompatTextView = itemView.findViewById(R.id.h2wll_title)
    }

    /**
     * Default holder for any style not matched in onCreateViewHolder; at bind only one of its two
     * icons is shown, chosen by screen size.
     */
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: AppCompatTextView = itemView.findViewById(R.id.h3t_title)
        val subtitle: AppCompatTextView = itemView.findViewById(R.id.h3t_subtitle)
        val startIcon: AppCompatImageView = itemView.findViewById(R.id.gaw_start_icon)
        val endIcon: AppCompatImageView = itemView.findViewById(R.id.gaw_end_icon)
    }

    /** Holder whose page plays a Lottie animation. */
    abstract class AnimatedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lets onViewRecycled and onViewDetachedFromWindow handle both Lottie holder types with
         * one type check.
         */
        abstract fun animationView(): LottieAnimationView
    }

    class LottieHolder(itemView: View) : AnimatedHolder(itemView) {
        val animation: LottieAnimationView = itemView.findViewById(R.id.gallery_lottie)
        override fun animationView(): LottieAnimationView = animation
    }

    class LottieTextHolder(itemView: View) : AnimatedHolder(itemView) {
        val animation: LottieAnimationView = itemView.findViewById(R.id.gallery_lottie)
        val description = itemView.findViewById<AppCompatTextView>(R.id.h2wll_title)
        override fun animationView(): LottieAnimationView = animation
    }

    class PlayerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val playerView: PlayerView = itemView.findViewById(R.id.h6wp_player_view)
        /**
         * Null when no player is held: set at bind, cleared on detach and recycle, and checked on
         * attach to decide whether to bind again.
         */
        var player: ExoPlayer? = null
    }

    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun getItemCount(): Int = itemInfoList.size

    /**
     * The entry's style is returned unchanged, so styles must match the cases in
     * onCreateViewHolder; for example, style 9 yields a PlayerHolder and style 5 falls through to
     * ItemHolder.
     */
    override fun getItemViewType(position: Int): Int = itemInfoList[position].style

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // Views are inflated with no parent, so the layout params of their XML root are
                // not kept; onBindViewHolder sets MATCH_PARENT params to make up for it.
                val view = inflater.inflate(R.layout.view_h2_guide_item_title, null)
                TitleHolder(view)
            }
            3 -> {
                if (MiscUtils.isLargeScreen(activity)) {
                    val view = inflater.inflate(R.layout.view_h3_guide_item_title_only, null)
                    TitleOnlyHolder(view)
                } else {
                    val view = inflater.inflate(R.layout.view_h2_guide_item_title_white_big, null)
                    TitleOnlyHolder(view)
                }
            }
            2 -> {
                val view = inflater.inflate(R.layout.view_h1_guide_item_pager, null)
                PagerHolder(view)
            }
            // Styles 7, 8 and 9 each pick a pad layout on large screens and a phone layout
            // otherwise; the same check picks the matching asset at bind.
            7 -> {
                if (MiscUtils.isLargeScreen(activity)) {
                    val lottieView = inflater.inflate(R.layout.item_h2_guide_lottie_pad, null)
                    LottieHolder(lottieView)
                } else {
                    val lottieView = inflater.inflate(R.layout.item_h2_guide_lottie, null)
                    LottieHolder(lottieView)
                }
            }
            8 -> {
                if (MiscUtils.isLargeScreen(activity)) {
                    val view = inflater.inflate(R.layout.item_h2_guide_lottie_pad_2, null)
                    LottieTextHolder(view)
                } else {
                    val view = inflater.inflate(R.layout.item_h2_guide_lottie_2, null)
                    LottieTextHolder(view)
                }
            }
            9 -> {
                if (MiscUtils.isLargeScreen(activity)) {
                    val view = inflater.inflate(R.layout.item_h6_guide_exo_player_pad, null)
                    PlayerHolder(view)
                } else {
                    val view = inflater.inflate(R.layout.item_h6_guide_exo_player, null)
                    PlayerHolder(view)
                }
            }
            else -> {
                val view = inflater.inflate(R.layout.view_h3_guide_item, null)
                ItemHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Replaces whatever params the view had, so every page fills its parent in both
        // directions.
        holder.itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Each branch also has its own catch using the same tag; this outer one covers anything
        // raised outside them, so no Exception escapes to RecyclerView.
        try {
            if (holder is ItemHolder) {
                try {
                    // Reads the holder's adapterPosition rather than the position argument; an
                    // index outside the list throws and is logged below.
                    val item = itemInfoList[holder.adapterPosition]
                    // title and desc are string resource ids; when either is null, the text
                    // already in that view stays as it was.
                    if (item.title != null) {
                        holder.title.setText(activity.getString(item.title))
                    }
                    if (item.desc != null) {
                        holder.subtitle.setText(activity.getString(item.desc))
                    }
                    if (item.imgRes != null) {
                        // Only one icon slot is used per screen size; the other is hidden and
                        // cleared, so a recycled view shows no old drawable there.
                        if (MiscUtils.isLargeScreen(activity)) {
                            holder.endIcon.visibility = View.VISIBLE
                            holder.startIcon.visibility = View.GONE
                            holder.startIcon.setImageDrawable(null)

                            holder.endIcon.setImageDrawable(ResourcesCompat.getDrawable(activity.resources, item.imgRes, null))
                        } else {
                            holder.endIcon.visibility = View.GONE
                            holder.startIcon.visibility = View.VISIBLE
                            holder.endIcon.setImageDrawable(null)

                            holder.startIcon.setImageDrawable(ResourcesCompat.getDrawable(activity.resources, item.imgRes, null))
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("gadshc", e)
                }
            } else if (holder is TitleHolder) {
                try {
                    holder.title.text = activity.getString(R.string.h2wll_string_h2, activity.getString(R.string.app_name))
                } catch (e: Exception) {
                    ErrorLogger.log("gadshc", e)
                }
            } else if (holder is TitleOnlyHolder) {
                try {
                    holder.title.text = activity.getString(R.string.h2wll_string_h2, activity.getString(R.string.app_name))
                } catch (e: Exception) {
                    ErrorLogger.log("gadshc", e)
                }
            } else if (holder is PagerHolder) {
                try {
                    val pager = holder.pager
                    // Keeps two pages on each side of the current one created, so neighbouring
                    // comment pages are laid out before they are swiped in.
                    pager.offscreenPageLimit = 2
                    // Adds a gap between pages equal to the h1_guide_page_end dimension, truncated
                    // to whole pixels.
                    val itemDecoration = MarginPageTransformer(
                        activity.resources.getDimension(R.dimen.h1_guide_page_end).toInt()
                    )
                    pager.setPageTransformer(itemDecoration)
                    val itemAdapter = LoopingPagerAdapter(activity)
                    pager.adapter = itemAdapter

                    // Starts in the middle of the Int.MAX_VALUE range and rounds down to a
                    // multiple of the page count, so swiping works both ways from the first
                    // comment: 1073741823 % 5 = 3, so the pager opens at 1073741820, which maps to
                    // index 0.
                    val startIndex = Int.MAX_VALUE / 2
                    pager.setCurrentItem(startIndex - startIndex % itemAdapter.pages.size, false)
                } catch (e: Exception) {
                    ErrorLogger.log("gadshc", e)
                }
            } else if (holder is LottieHolder) {
                try {
                    // The json file matches the pad or phone layout chosen in onCreateViewHolder;
                    // its images load from the shared images folder.
                    if (MiscUtils.isLargeScreen(activity)) {
                        holder.animation.setAnimation("guide_style_b2_anim1/pad.json")
                    } else {
                        holder.animation.setAnimation("guide_style_b2_anim1/phone.json")
                    }
                    holder.animation.setImageAssetsFolder("guide_style_b2_anim1/images")
                    holder.animation.repeatCount = LottieDrawable.INFINITE
                } catch (e: Exception) {
                    ErrorLogger.log("gadshc", e)
                }
            } else if (holder is LottieTextHolder) {
                try {
                    if (MiscUtils.isLargeScreen(activity)) {
                        holder.animation.setAnimation("guide_style_b2_anim2/pad.json")
                    } else {
                        holder.animation.setAnimation("guide_style_b2_anim2/phone.json")
                    }

                    if (LanguageUtil.getLanguage2(activity) == DeviceType.DE) {
                        holder.description.setMaxLines(1)
                    } else {
                        holder.description.setMaxLines(2)
                    }

                    holder.animation.setImageAssetsFolder("guide_style_b2_anim2/images")
                    holder.animation.repeatCount = LottieDrawable.INFINITE
                } catch (e: Exception) {
                    ErrorLogger.log("gadshc", e)
                }
            } else if (holder is PlayerHolder) {
                try {
                    holder.playerView.useController = false

                    // stop player
                    holder.player?.release()

                    // Any earlier player has just been released, so rebinding the same holder (for
                    // example from onViewAttachedToWindow) does not leave a second player alive.
                    holder.player = ExoPlayer.Builder(activity).build()
                    holder.playerView.player = holder.player

                    // media source
                    val videoUri = if (MiscUtils.isLargeScreen(activity)) Uri.parse("asset:///guide_style_b2_anim3_pad.mp4") else Uri.parse("asset:///guide_style_b2_anim3_phone.mp4")

                    // The asset is opened and closed once with this DataSpec, and a missing asset
                    // makes open throw into the catch below; the factory then returns this same
                    // AssetDataSource each time it is asked.
                    val spec = DataSpec(videoUri)
                    val dataSource = AssetDataSource(activity)
                    dataSource.open(spec)
                    dataSource.close()
                    val dataSourceFactory = DataSource.Factory { dataSource }

                    // media item
                    val mediaItem = MediaItem.fromUri(videoUri)
                    holder.player?.let {
                        val mediaItems = ImmutableList.of(mediaItem)
                        it.setMediaItems(mediaItems)
                    }

                    // The progressive source built from the asset factory is set after the media
                    // item list and replaces it as what the player loads on prepare.
                    holder.player?.let {
                        val source = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                        it.setMediaSource(source)
                    }

                    // REPEAT_MODE_ONE replays the single clip with no end; prepare starts loading,
                    // and this method never calls play.
                    holder.player?.repeatMode = Player.REPEAT_MODE_ONE
                    holder.player?.prepare()
                } catch (e: Exception) {
                    ErrorLogger.log("gadshc", e)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("gadshc", e)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AnimatedHolder) {
            holder.animationView().cancelAnimation()
        } else if (holder is PlayerHolder) {
            holder.player?.pause()
            // Release frees the player; setting the field to null lets a later attach see that no
            // player is held.
            holder.player?.release()
            holder.player = null
        }
    }

    /**
     * On detach the animation is rewound to frame 0 and paused, so it runs from the start next
     * time. The player is released here as well, and holder.player stays null until the page is
     * attached again.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AnimatedHolder) {
            holder.animationView().progress = 0f
            holder.animationView().pauseAnimation()
        } else if (holder is PlayerHolder) {
            holder.player?.pause()
            holder.player?.release()
            holder.player = null
        }
    }

    /** A video page re-attached from the cache without a new bind builds its player again. */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition is passed along, but the player branch of onBindViewHolder never
        // reads the position.
        if (holder is PlayerHolder && holder.player == null) onBindViewHolder(holder, holder.bindingAdapterPosition)
    }
}
