package app.fragment

import android.app.Activity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/** A share sheet whose "more apps" entry hands the tap to [listener]. */
abstract class ShareMoreDialog(
    activity: Activity,
    val listener: ShareAppAdapter.NetRequestResult,
) : BaseAppBottomSheetDialog(activity)
