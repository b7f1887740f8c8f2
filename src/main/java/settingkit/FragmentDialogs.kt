package settingkit

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.fileutil.LanguageUtil
import updater.UpdateChecker
import zalrorio.scan.pdf.scanner.free.R

/** A dialog fragment shown by [showDialog], which skips a manager that has saved its state. */
abstract class SimpleDialogFragment : DialogFragment() {
    fun showDialog(fm: FragmentManager) {
        if (!fm.isStateSaved) show(fm, javaClass.simpleName)
    }
}

/** Tells that the locked file was not found (moved or deleted). */
class FileNotExistDialog : SimpleDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.file_not_exist)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}

/** Lists the facts a bug report needs: app version, Android version, device and language. */
class DebugInfoDialog : SimpleDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val info = "version ${UpdateChecker.installedVersion(context)}\n" +
            "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})\n" +
            "${Build.MANUFACTURER} ${Build.MODEL}\n" +
            "language ${LanguageUtil.getLanguage(context)}"
        return AlertDialog.Builder(context)
            .setMessage(info)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
