package app.recognition

import com.google.android.gms.internal.mlkit_vision_text_common.zzpc

/** Text recognised in an image. */
class RecognitionResult {
    /** One recognised line of the text, built from the recogniser's parcel. */
    class Item(val source: zzpc)
}
