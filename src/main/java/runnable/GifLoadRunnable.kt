package runnable

import com.bumptech.glide.Glide
import zalrorio.scan.pdf.scanner.free.view.GlideGifImageView

/**
 * A posted load of a [GlideGifImageView]: kind 9 hands the view's pending GIF to Glide, whose
 * ready callback then shows it looping.
 */
class GifLoadRunnable(private val view: GlideGifImageView, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 9) {
            Glide.with(view).load(view.pendingDrawable).into(GlideGifImageView.ReadyCallback(view))
        }
    }
}
