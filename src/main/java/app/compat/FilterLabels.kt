/*
 * Turns filter and document-type values into display text, builds dated default file names, and
 * marks a search term inside text. The object keeps no state; each function reads only its
 * arguments, string resources and, for file names, the current calendar. Filters get two mappings:
 * localized titles from resources and fixed English names that ignore locale.
 */
package app.compat

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.BackgroundColorSpan
import app.enums.DocumentType
import app.filter.FilterType
import java.util.Calendar
import zalrorio.scan.pdf.scanner.free.R

object FilterLabels {
	/**
	 * A null filter gives an empty string; DOCS and DOCUMENT share one title, and ENHANCE2 reuses
	 * the enhance text with "2" appended.
	 */
	fun getAiFilterTitle(context: Context, filterType: FilterType?): String = when (filterType) {
		FilterType.ORIGINAL -> context.getString(R.string.original)
		FilterType.DOCS -> context.getString(R.string.docs)
		FilterType.SUPER -> context.getString(R.string.super_filter)
		FilterType.B_W -> context.getString(R.string.bw)
		FilterType.B_W_PRO -> context.getString(R.string.bw_pro)
		FilterType.ENHANCE2 -> context.getString(R.string.enhance) + "2"
		FilterType.INVERT -> context.getString(R.string.invert)
		FilterType.GRAY -> context.getString(R.string.gray)
		FilterType.ENHANCE -> context.getString(R.string.enhance)
		FilterType.DOCUMENT -> context.getString(R.string.docs)
		FilterType.IMAGE -> context.getString(R.string.image)
		FilterType.IMAGE2 -> context.getString(R.string.image2)
		FilterType.AI -> "AI"
		FilterType.NO -> context.getString(R.string.none)
		FilterType.NO_WATERMARK -> context.getString(R.string.watermark)
		FilterType.NO_SHADOW -> context.getString(R.string.no_shadow)
		FilterType.COLOR -> context.getString(R.string.color)
		FilterType.AUTO -> context.getString(R.string.auto)
		null -> ""
	}

	/**
	 * Keys depend on the enum's position, not its name, so reordering DocumentType constants
	 * changes them: ordinals pair up six apart, e.g. 2 and 8 both give "single", while 0, 6 and
	 * anything above 11 fall back to "docs".
	 */
	fun getAiDocumentTypeKey(aiDocumentType: DocumentType): String = when (aiDocumentType.ordinal) {
		1, 7 -> "ocr"
		2, 8 -> "single"
		3, 9 -> "ID"
		4, 10 -> "passport"
		5, 11 -> "erase"
		else -> "docs"
	}

	fun buildDefaultFileName(context: Context, id: Boolean): String {
		val typePrefix = context.getString(if (id) R.string.type_id else R.string.type_doc)
		val calendar = Calendar.getInstance()
		val year = calendar.get(Calendar.YEAR)
		// Calendar months start at zero, so March arrives as 2 and becomes 03 in the yyyyMMdd
		// suffix.
		val month = calendar.get(Calendar.MONTH) + 1
		val day = calendar.get(Calendar.DAY_OF_MONTH)
		return typePrefix + "_" + String.format("%04d%02d%02d", year, month, day)
	}

	/**
	 * Covers every constant with no null case; as with the titles, DOCS and DOCUMENT both map to
	 * "Docs".
	 */
	fun getGroupFilterName(groupAiFilterType: FilterType): String = when (groupAiFilterType) {
		FilterType.ORIGINAL -> "Original"
		FilterType.DOCS -> "Docs"
		FilterType.SUPER -> "Super"
		FilterType.B_W -> "B&W"
		FilterType.B_W_PRO -> "B&WPro"
		FilterType.ENHANCE2 -> "Enhance2"
		FilterType.INVERT -> "Invert"
		FilterType.GRAY -> "Gray"
		FilterType.ENHANCE -> "Enhance"
		FilterType.DOCUMENT -> "Docs"
		FilterType.IMAGE -> "Image"
		FilterType.IMAGE2 -> "Image2"
		FilterType.AI -> "ai"
		FilterType.NO -> "noHandwriting"
		FilterType.NO_WATERMARK -> "noWatermark"
		FilterType.NO_SHADOW -> "NoShadow"
		FilterType.COLOR -> "Color"
		FilterType.AUTO -> "Auto"
	}

	fun highlightSearchTerm(rawString: String, searchedTag: String, viewFull: Boolean): Spanned {
		// The search ignores case, and only the first occurrence is ever highlighted.
		val searchIndex = rawString.indexOf(searchedTag, 0, true)
		if (searchIndex < 0) {
			// With no match, the text comes back unchanged and carries no span.
			return SpannedString(rawString)
		}

		if (viewFull) {
			val highlightedText = SpannableString(rawString)
			if (searchIndex >= 0) {
				highlightedText.setSpan(
					BackgroundColorSpan(Color.parseColor("#4D1977F8")),
					searchIndex,
					searchedTag.length + searchIndex,
					0
				)
			}
			return highlightedText
		} else {
			val textLength = rawString.length

			// Calculate the substring of the raw string around the searched tag
			val substrStart = if (searchIndex > 4) searchIndex - 4 else 0
			// The window keeps up to 4 characters before the match and 14 after it, clamped to the
			// text; e.g. a 5-character term at index 10 in 100 characters gives the substring from
			// 6 to 29.
			val substrEnd = if (searchIndex + searchedTag.length + 14 < rawString.length) {
				searchIndex + searchedTag.length + 14
			} else {
				textLength
			}

			// Extract the substring and remove new lines
			val extractedSubstr = rawString.substring(substrStart, substrEnd)
				.replace("\n", "")

			// The dots are added on both sides even when the window already reaches the start or
			// end of the text.
			val formattedString = "...$extractedSubstr..."

			// Find the start index of the searched tag within the formatted string
			val indexOfFormattedSearchedTag = formattedString.indexOf(searchedTag, 0, true)

			// Searching again is needed because the leading dots and the removed newlines shift
			// positions; a term that itself contains a newline can no longer be found, and then
			// the whole raw text is returned without highlighting.
			if (indexOfFormattedSearchedTag < 0) {
				return SpannedString(rawString)
			}

			val highlightedText = SpannableString(formattedString)
			highlightedText.setSpan(
				BackgroundColorSpan(Color.parseColor("#4D1977F8")),
				indexOfFormattedSearchedTag,
				indexOfFormattedSearchedTag + searchedTag.length,
				0
			)

			return highlightedText
		}
	}
}
