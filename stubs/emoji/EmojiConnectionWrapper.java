// A stand-in for emoji2's package-private input connection, which the app's build bundled under
// this name; emoji2-views-helper does not make it public.
package emoji;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/** Wraps the keyboard's connection to editText so that deleting around an emoji removes all of it. */
public final class EmojiConnectionWrapper extends InputConnectionWrapper {
    private final EditText editText;

    public EmojiConnectionWrapper(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        super(inputConnection, false);
        this.editText = editText;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        boolean handled = EmojiCompat.isConfigured() && EmojiCompat.handleDeleteSurroundingText(
                this, editText.getEditableText(), beforeLength, afterLength, false);
        return handled || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        boolean handled = EmojiCompat.isConfigured() && EmojiCompat.handleDeleteSurroundingText(
                this, editText.getEditableText(), beforeLength, afterLength, true);
        return handled || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
