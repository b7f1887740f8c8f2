// A stand-in for ML Kit's InputImage (P9.a_2), because ML Kit's on-device text recognition is not
// served here: the page bitmap handed to the recognizer (see T9.TextRecognizer).
package P9

import android.graphics.Bitmap

class a_2(val bitmap: Bitmap)
