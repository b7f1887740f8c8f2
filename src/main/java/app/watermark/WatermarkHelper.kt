package app.watermark

/** The watermark text sheet's hooks. */
object WatermarkHelper {
    /**
     * What the text sheet edits, under the names its confirm reads: the text it opened with
     * (`val$a`) and the screen whose watermark it is (`val$b`).
     */
    interface WatermarkListener {
        val `val$a`: String
        val `val$b`: Session
    }
}
