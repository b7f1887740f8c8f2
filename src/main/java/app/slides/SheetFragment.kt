package app.slides

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet whose sheet opens to the full measured height of its content.
 */
open class SheetFragment : BottomSheetDialogFragment()
