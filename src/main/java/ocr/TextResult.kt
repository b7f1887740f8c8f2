package ocr

import com.google.android.gms.internal.mlkit_vision_text_common.zzpa

/** Text read from an image. */
class TextResult {
    /** One recognised element of the text, built from the recogniser's parcel. */
    class Element(val source: zzpa)
}
