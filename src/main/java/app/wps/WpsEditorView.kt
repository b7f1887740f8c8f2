package app.wps

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.spw.system.ReaderControl

/**
 * The view that hosts an open office document in the editor. Its [controller] (the editor's UI
 * manager) reaches, through its frame, the reader control whose view shows the pages; the
 * dispatcher's scroll step reads that view to keep the caret above the edit panel.
 */
class WpsEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The editor's UI manager; null while no document is open. */
    var controller: UiManager? = null

    /** The editor's UI manager: [a] is the frame of the open document. */
    class UiManager(var a: Frame? = null)

    /** The frame of an open document: [l] is the reader control that shows its pages. */
    class Frame(var l: ReaderControl? = null)
}
