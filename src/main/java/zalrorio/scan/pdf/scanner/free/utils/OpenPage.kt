package zalrorio.scan.pdf.scanner.free.utils

import androidx.fragment.app.FragmentActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity

/** Opens the main screen from [activity] as start type [startType] (2: after the guide). */
fun openPage(startType: Int, activity: FragmentActivity) {
    MainActivity.start(activity, startType)
}
