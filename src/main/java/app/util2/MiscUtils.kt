package app.util2

import android.content.Context
import app.image.ImageQuality
import pdf.FileEntry
import pdf.FilterOption
import zalrorio.scan.pdf.scanner.free.R
import kotlin.math.roundToInt

/**
 * Screen and PDF page setting helpers: whether the device has a large screen, and the names
 * shown for page sizes and orientations.
 */
object MiscUtils {
    /** The on-device text recognizer for the options (a stand-in: see stubs/T9/TextRecognizer). */
    @JvmStatic
    fun createTextRecognizer(options: T9.a_2): T9.TextRecognizer = T9.TextRecognizer(options)

    /** Checks the ad library's config before an ad loads (through adconfig.AdConfigChecker). */
    fun checkAdConfig(context: Context) = adconfig.AdConfigChecker.checkAdConfig(context)

    /** True on tablets: the smallest screen side is at least 600 dp. */
    fun isLargeScreen(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /** The page size's name, such as "A4" or "Letter". */
    fun getTypeName(context: Context, size: FileEntry): String = context.getString(
        when (size) {
            FileEntry.A3 -> R.string.pdf_page_size_a3
            FileEntry.A4 -> R.string.pdf_page_size_a4
            FileEntry.A5 -> R.string.pdf_page_size_a5
            FileEntry.B4 -> R.string.pdf_page_size_b4
            FileEntry.B5 -> R.string.pdf_page_size_b5
            FileEntry.LETTER -> R.string.pdf_page_size_letter
            FileEntry.LEGAL -> R.string.pdf_page_size_legal
            FileEntry.EXECUTIVE -> R.string.pdf_page_size_executive
            FileEntry.BUSINESS_CARD -> R.string.pdf_page_size_business_card
        }
    )

    /** The page size in millimetres, such as "210 x 297 mm". */
    fun formatSize(context: Context, size: FileEntry): String = context.getString(
        R.string.pdf_page_size_mm,
        (size.width * 25.4f / 72f).roundToInt(),
        (size.height * 25.4f / 72f).roundToInt(),
    )

    /** The orientation's name. */
    fun getStatusText(context: Context, orientation: FilterOption): String = context.getString(
        when (orientation) {
            FilterOption.AUTO -> R.string.pdf_orientation_auto
            FilterOption.PORTRAIT -> R.string.pdf_orientation_portrait
            FilterOption.LANDSCAPE -> R.string.pdf_orientation_landscape
        }
    )

    /** The quality's name in the quality sheet: max, regular or low. */
    fun getQualityName(quality: ImageQuality, context: Context): String = context.getString(
        when (quality) {
            ImageQuality.ORIGINAL -> R.string.quality_max
            ImageQuality.MEDIUM -> R.string.quality_regular
            ImageQuality.SMALL -> R.string.quality_low
        }
    )
}
