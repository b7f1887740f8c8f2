/*
 * Builds a single-choice list from the device's preferred language codes plus English, each named
 * in its own language, with the app's current code checked. A tap closes the dialog, and a
 * different code is stored and the activity recreated so it loads in that language. setupDialog
 * sets the title and list, so it must run before the dialog is shown.
 */
package languagepick

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.core.os.LocaleListCompat
import app.fileutil.LanguageUtil
import java.util.Locale
import zalrorio.scan.pdf.scanner.free.R

/**
 * The settings' language choice: the device's languages and English, each named in itself, the
 * app's current one checked. Picking another sets it and restarts the screen in it.
 */
class LanguageDialog(private val activity: Activity) : AlertDialog(activity) {

    fun setupDialog() {
        val locales = LocaleListCompat.getAdjustedDefault()
        // The set keeps the device's order and drops repeats, so English is listed only once.
        val codes = LinkedHashSet<String>()
        for (i in 0 until locales.size()) {
            locales[i]?.language?.takeIf { it.isNotEmpty() }?.let { codes += it }
        }
        codes += Locale.ENGLISH.language
        val list = codes.toList()
        val current = LanguageUtil.getLanguage(activity)
        val names = list.map { Locale(it).let { locale -> locale.getDisplayLanguage(locale) } }.toTypedArray()
        setTitle(R.string.setting_language)
        val view = android.widget.ListView(activity)
        view.choiceMode = android.widget.ListView.CHOICE_MODE_SINGLE
        view.adapter = android.widget.ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, names)
        view.setItemChecked(list.indexOf(current), true)
        view.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            // Picking the language already in use only closes the dialog.
            if (list[position] != current) {
                LanguageUtil.setLanguage(activity, list[position])
                activity.recreate()
            }
        }
        setView(view)
    }
}
