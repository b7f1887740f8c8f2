package overlay

import android.content.Context
import android.view.View
import app.watermark.Session

/** The layer drawn over a watermark screen's page. */
class WatermarkOverlay(context: Context) : View(context) {

    companion object {
        fun create(session: Session): WatermarkOverlay = WatermarkOverlay(session)
    }
}
