package app.ocr

/**
 * The languages the user can choose for recognition, each under its own name. The constant's
 * name in lower case is the language code (as stored with a page's detected languages); settings
 * store the name.
 */
enum class OcrLanguage(val displayName: String) {
    EN("English"),
    DE("Deutsch"),
    ES("Español"),
    FR("Français"),
    IT("Italiano"),
    PT("Português"),
    NL("Nederlands"),
    PL("Polski"),
    TR("Türkçe"),
    VI("Tiếng Việt"),
    ID("Bahasa Indonesia"),
    SV("Svenska");

    companion object {
        /** The language of a code such as "en" or "en-US", or null when it is not one of these. */
        @JvmStatic
        fun fromCode(code: String?): OcrLanguage? {
            val lang = code?.substringBefore('-')?.uppercase() ?: return null
            return entries.firstOrNull { it.name == lang }
        }
    }
}
