/*
 * On keep or cancel, closes whichever bottom sheet the shared holder contains; remove is ignored.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.sheet.BottomSheetDialogs
import kotlin.jvm.internal.Ref

class DialogDismissListenerH(ref: Ref.ObjectRef<BottomSheetDialogs>) : BottomSheetDialogs.BottomSheetListener
{
    private val ref: Ref.ObjectRef<BottomSheetDialogs>


    init
    {
        this.ref = ref
    }


    override fun onKeep()
    {
        // Reading element here rather than in init lets a dialog set after construction be
        // dismissed; null does nothing.
        val dialog: BottomSheetDialogs? = ref.element
        dialog?.dismiss()
    }


    override fun onRemove()
    {}


    override fun onCancel()
    {
        val dialog: BottomSheetDialogs? = ref.element
        dialog?.dismiss()
    }
}
