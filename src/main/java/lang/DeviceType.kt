package lang

/** The language codes (as [app.fileutil.LanguageUtil] keeps them) that screens single out. */
object DeviceType {
    const val EN = "en"
    const val AR = "ar"
    const val DE = "de"
    const val RU = "ru"
    /** Bengali (India). */
    const val BN_IN = "bn"
}
