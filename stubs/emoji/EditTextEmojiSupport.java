// A stand-in for emoji2's EditText helper internals (package-private in emoji2-views-helper),
// which the app's build bundled under this name.
package emoji;

import android.widget.EditText;

/** Emoji support of one EditText: its delegate watches the typed text. */
public final class EditTextEmojiSupport {

    /** Holds the EditText and the watcher added to it. */
    public static final class Delegate {
        public final EditText editText;
        public final EmojiWatcher watcher;

        public Delegate(EditText editText) {
            this.editText = editText;
            this.watcher = new EmojiWatcher(editText);
            editText.addTextChangedListener(watcher);
        }
    }

    public final Delegate delegate;

    public EditTextEmojiSupport(EditText editText) {
        if (editText == null) {
            throw new NullPointerException("editText cannot be null");
        }
        this.delegate = new Delegate(editText);
    }
}
