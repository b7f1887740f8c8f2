package ocrlang

import android.app.Activity
import app.filedata.AppSettings
import app.ocr.LanguagePickerDialog
import ocrsource.OcrEntrance

/**
 * The OCR language choice, opened from [entrance]: the picker sheet starting from [selected], or
 * from the stored OCR languages when none are given ([mode] 1 opens it from the settings).
 */
class OcrLanguageDialog(
    activity: Activity,
    val mode: Int,
    selected: ArrayList<String>?,
    val entrance: OcrEntrance,
    callback: LanguagePickerDialog.Callback? = null,
) {
    private val picker = LanguagePickerDialog(
        activity,
        selected ?: ArrayList(AppSettings.getInstance(activity).getOcrLanguageList().map { it.name }),
        callback,
    )

    fun setupDialog() = picker.setup()

    fun show() = picker.show()
}
