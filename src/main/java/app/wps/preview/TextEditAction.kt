/*
 * Performs a text edit on the open Word view when invoked as a no-argument function, with the edit
 * chosen by type. Type 0 pastes clipboard text at the cursor offset held by CursorState; any other
 * value deletes the highlighted range. Both paths return quietly when the page controller, its
 * reader or the Word view is missing. They call onEditStart before changing text, edit through the
 * controller's text editor, then refresh the Word layout and move the cursor. Editor exceptions
 * are printed and swallowed.
 */
package app.wps.preview

import android.text.TextUtils
import android.util.Log
import app.misc.ClipboardReader
import app.misc.CursorState
import com.google.android.spw.wp.control.Word

internal class TextEditAction(
    private val activity: BaseWPSActivity,
    private val type: Int
) : Function0<Unit> {
    override fun invoke() {
        when (type) {
            // Paste clipboard text at the cursor
            0 -> {
                val cursorPos = CursorState.getInstance().cursorOffset
                // A negative offset means there is no cursor position, so nothing is pasted.
                if (cursorPos >= 0) {
                    val scrollHolder = activity.pageController ?: return
                    val insertPos = CursorState.getInstance().cursorOffset
                    if (insertPos < 0) return
                    
                    // A null clipboard reads as empty text, which skips the paste.
                    val clipText = ClipboardReader.readText(scrollHolder.context) ?: ""
                    if (!TextUtils.isEmpty(clipText)) {
                        scrollHolder.onEditStart()
                        
                        val readerActivity = scrollHolder.reader ?: return
                        val word = readerActivity.control?.getView() as? Word ?: return
                        scrollHolder.pageView.getListView()?.getCurrentIndex() ?: return
                        
                        try {
                            val editor = scrollHolder.getTextEditor()
                            if (editor.insertTextWithSave(clipText, insertPos, 0L)) {
                                word.refreshLayout()
                                // The cursor moves past the inserted text: inserting "abc" at
                                // offset 10 leaves it at 13.
                                CursorState.getInstance().setOffset(insertPos + clipText.length.toLong(), false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Cut the highlighted text
            else -> {
                val scrollHolder = activity.pageController ?: return
                val readerActivity = scrollHolder.reader ?: return
                val word = readerActivity.control?.getView() as? Word ?: return
                
                val highlight = word.getHighlight()
                val selStart = highlight.getSelectStart()
                var selEnd = highlight.getSelectEnd()
                
                scrollHolder.onEditStart()
                
                try {
                    val docLength = scrollHolder.getTextEditor().getDocumentLength()
                    var newStart = selStart
                    var newEnd = selEnd
                    
                    // Skip zero-width space and object replacement characters at start
                    while (newStart < newEnd) {
                        try {
                            val ch = scrollHolder.getTextEditor().getText(newStart, newStart + 1)
                            if (ch == "\u200B" || ch == "\uFFFC") {
                                newStart++
                            } else {
                                break
                            }
                        } catch (ignored: Exception) {
                            break
                        }
                    }
                    
                    if (newStart < newEnd) {
                        // Exclude trailing newline
                        if (newEnd == docLength && newEnd > newStart) {
                            try {
                                val lastChar = scrollHolder.getTextEditor().getText(newEnd - 1, newEnd)
                                if (lastChar == "\n" || lastChar == "\r" || lastChar == "\r\n") {
                                    newEnd--
                                    highlight.setSelectEnd(newEnd)
                                }
                            } catch (e: Exception) {
                                Log.e("", "cutText: error checking trailing newline", e)
                            }
                        }
                        
                        if (scrollHolder.getTextEditor().deleteTextWithSave(newStart, newEnd)) {
                            // On success the cursor lands where the removed range began.
                            CursorState.getInstance().cursorOffset = newStart
                            word.refreshLayout()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
