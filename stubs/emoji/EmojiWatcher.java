// A stand-in for emoji2's package-private EditText text watcher, which the app's build bundled
// under this name; emoji2-views-helper does not make it public.
package emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Replaces emoji in the text typed into editText with EmojiCompat's spans while enabled. Until
 * EmojiCompat has loaded, initCallback waits for it and then refreshes the text.
 */
public final class EmojiWatcher implements TextWatcher {

    /** Refreshes the watched text once EmojiCompat has loaded. */
    public static final class LoadCallback extends EmojiCompat.InitCallback {
        private final EditText editText;

        public LoadCallback(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onInitialized() {
            refresh(editText, EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }

    public final EditText editText;
    public boolean enabled = true;
    /** Registered with EmojiCompat while it loads; null when no wait is pending. */
    public LoadCallback initCallback;

    public EmojiWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editText.isInEditMode() || !enabled || before > count || !(s instanceof Editable)) {
            return;
        }
        if (!EmojiCompat.isConfigured()) {
            return;
        }
        EmojiCompat compat = EmojiCompat.get();
        if (compat.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            compat.process(s, start, start + count);
        } else if (compat.getLoadState() == EmojiCompat.LOAD_STATE_LOADING && initCallback == null) {
            initCallback = new LoadCallback(editText);
            compat.registerInitCallback(initCallback);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /** Puts emoji spans into the whole text of editText once loading has succeeded, keeping the selection. */
    public static void refresh(EditText editText, int loadState) {
        if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED || editText == null || !editText.isAttachedToWindow()) {
            return;
        }
        Editable text = editText.getEditableText();
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        EmojiCompat.get().process(text);
        if (start >= 0 && end >= 0) {
            Selection.setSelection(text, start, end);
        } else if (start >= 0) {
            Selection.setSelection(text, start);
        }
    }
}
