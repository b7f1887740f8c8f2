package app.guide

import android.content.Intent
import androidx.fragment.app.Fragment
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity

/** A page of the new user's guide; its import button opens the file import screen. */
class GuideFragment : Fragment() {

    fun openImportPicker() {
        startActivity(Intent(requireContext(), ImportFilesActivity::class.java))
    }
}
