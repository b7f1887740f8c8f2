package com.google.android.spw.fc

import app.ocr.OcrLanguage

/** Language helpers of the recognition screens. */
object OcrLanguageCodes {
    /** The code a language is stored and sent under: its name in lower case ("en"). */
    @JvmStatic
    fun code(language: OcrLanguage): String = language.name.lowercase()
}
