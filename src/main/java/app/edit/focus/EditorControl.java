package app.edit.focus;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.spw.edit.wp.TextEditManager;
import com.google.android.spw.system.MainControl;
import com.google.android.spw.system.PageSearchControl;
import com.google.android.spw.system.ReaderActivity;
import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.system.ReaderSettings;
import com.google.android.spw.system.ReaderUi;
import com.google.android.spw.system.SysKit;
import com.google.android.spw.system.TouchInteraction;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

import editor.TextStyle;
import focus.PageViewFactory;
import fonts.FontCatalog;
import info.DocumentInfo;
import list.ListTable;
import manage.ListManager;
import wordcontrol.WordControl;

/**
 * The host of the Word editor around a PrintWord: the edit session (edit mode and the selected
 * text), the document's lists, the selection action bar, the undo/redo counts shown on the
 * toolbar and the editor's redraws. It is the reader control of the Word view too, and passes
 * what it does not keep to that control.
 * <p>
 * PrintWord reaches these parts through several names of this host (host, controller,
 * control, view, controls, panel, mainFrame, owner, listInfo, fontManager, styles); each of
 * them is this object.
 */
public class EditorControl extends WordControl implements ReaderControl {

    /** Edit mode and the current selection. */
    public final class Session {
        private boolean active;
        private boolean selection;
        private Object selectedText;
        /** Redraws the page list after an edit that did not change the page layout. */
        public final Scroller scroller = new Scroller();

        public boolean isActive() {
            return active;
        }

        public void setSelection(boolean selection) {
            this.selection = selection;
            if (!selection) {
                selectedText = null;
            }
        }

        public void setSelection(Object text, boolean fromUser) {
            selectedText = text;
            selection = text != null;
        }

        public boolean hasSelection() {
            return selection;
        }

        public Object getSelectedText() {
            return selectedText;
        }
    }

    /** Redraws the pages of the list. */
    public final class Scroller {
        public void refresh() {
            APageListView list = pageList();
            if (list != null) {
                list.refreshPages();
            }
        }
    }

    /** The editor: its editable switch, redraws and the document model's lists. */
    public final class Editor {
        public final Editor caret = this;
        public final Editor renderer = this;
        public final Editor model = this;

        public void setEditable(boolean editable) {
            session.active = editable;
        }

        public void requestRedraw(Object area, boolean immediate) {
            invalidate();
        }

        /** Redraws the caret with the pages. */
        public void refresh() {
            invalidate();
        }

        public void invalidate() {
            PrintWord printWord = word == null ? null : word.getPrintWord();
            if (printWord != null) {
                printWord.invalidate();
            }
            APageListView list = pageList();
            if (list != null) {
                list.invalidate();
            }
        }

        public ListManager getListManager() {
            SysKit kit = getSysKit();
            return kit == null ? null : kit.getListManager();
        }
    }

    /** The undo and redo counts the toolbar shows. */
    public final class UndoRedo {
        public int redoCount;
        public int undoCount;

        public void update(int redoCount, int undoCount) {
            this.redoCount = redoCount;
            this.undoCount = undoCount;
            notifyUi();
        }

        public void updateCounts(int redoCount, int undoCount) {
            update(redoCount, undoCount);
        }

        public void reset() {
            update(0, 0);
        }
    }

    /** Tells the screen the selected text changed. */
    public final class SelectionHandler {
        public void onSelectionChanged(String text, boolean fromUser) {
            session.setSelection(text, fromUser);
            notifyUi();
        }
    }

    /** The copy/cut/paste bar over a selection: shown while there is selected text. */
    public final class ActionBar {
        private boolean showing;

        public void hide() {
            showing = false;
        }

        public void update(Object anchor, boolean animate) {
            showing = word != null && word.getHighlight() != null && word.getHighlight().hasSelection();
        }

        public boolean isShowing() {
            return showing;
        }

        /** Shows or hides the bar for the selection as it is now. */
        public void refresh() {
            update(null, false);
        }
    }

    /** What happens to the action bar on the page list's gestures. */
    public final class EditorCore {
        public void onLongPress(float x, float y) {
            actionBar.update(null, false);
        }

        public void onHandleGrab() {
            actionBar.hide();
        }

        public void onScroll() {
            actionBar.hide();
        }

        public void onDoubleTap() {
            actionBar.update(null, false);
        }

        /** A finger lifted over a selection brings its bar back; any other touch hides it. */
        public void handleTouch(View view, MotionEvent event, byte type) {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                actionBar.update(null, false);
            } else {
                actionBar.hide();
            }
        }
    }

    public final EditorControl host = this;
    public final EditorControl controller = this;
    public final EditorControl control = this;
    public final EditorControl view = this;
    public final EditorControl controls = this;
    public final EditorControl panel = this;
    public final EditorControl mainFrame = this;
    public final EditorControl listInfo = this;
    public final EditorControl fontManager = this;
    public final EditorControl styles = this;
    public final EditorControl owner = this;

    public final Session session = new Session();
    public final Editor editor = new Editor();
    public final UndoRedo undoRedo = new UndoRedo();
    public final UndoRedo toolbar = undoRedo;
    public final SelectionHandler selectionHandler = new SelectionHandler();
    public final ActionBar actionBar = new ActionBar();
    public final ActionBar menuBar = actionBar;
    private final EditorCore editorCore = new EditorCore();

    /** The Word view being edited. */
    public Word word;
    /** The screen the document was opened in, when known. */
    public ReaderActivity reader;
    private final ReaderControl readerControl;
    private PageViewFactory pageViewFactory;
    private TextEditManager textEditor;

    public EditorControl(Word word, ReaderActivity reader) {
        this.word = word;
        this.reader = reader;
        this.readerControl = word.getControl();
        this.mainControl = new MainControl(this);
    }

    private APageListView pageList() {
        return word == null ? null : word.getPageListView();
    }

    private void notifyUi() {
        ReaderUi ui = getReaderUi();
        if (ui != null) {
            ui.notifyChanged();
        }
    }

    public Context getContext() {
        return word.getContext();
    }

    /** The page view of the Word view: PrintWord with its page list. */
    public PrintWord getPageView() {
        return word == null ? null : word.getPrintWord();
    }

    /** The text editor of the document, made on first use. */
    public TextEditManager getTextEditor() {
        if (textEditor == null) {
            textEditor = new TextEditManager(this);
        }
        return textEditor;
    }

    public boolean isEditing() {
        return session.isActive();
    }

    /** An edit of the text starts: the session is in edit mode and the selection's bar goes. */
    public void onEditStart() {
        session.active = true;
        actionBar.hide();
    }

    /** Hides the edit bar over the selection and the keyboard. */
    public void hideEditBar() {
        actionBar.hide();
        ReaderUi ui = getReaderUi();
        if (ui != null) {
            ui.hideKeyboard();
        }
    }

    /**
     * Turns a character style on for the selection, or off when the text at the caret already has
     * it, through PrintWord's format events.
     */
    public void applyStyle(TextStyle.Type type) {
        PrintWord printWord = getPageView();
        if (printWord == null) {
            return;
        }
        FontCatalog fonts = FontCatalog.getInstance();
        int event;
        switch (type) {
            case BOLD:
                event = fonts.bold ? 24 : 23;
                break;
            case ITALIC:
                event = fonts.italic ? 26 : 25;
                break;
            case UNDERLINE:
                event = fonts.underline ? 21 : 13;
                break;
            default:
                event = fonts.strikethrough ? 20 : 11;
                break;
        }
        printWord.handleAction(printWord, null, null, 0f, 0f, (byte) event, 0f);
    }

    /** Passes an action of the editor to the reader control. */
    public void dispatchAction(int action, Object param) {
        postMessage(action, param);
    }

    public EditorCore getEditorCore() {
        return editorCore;
    }

    public PageViewFactory getPageViewFactory() {
        if (pageViewFactory == null) {
            pageViewFactory = new PageViewFactory(word);
        }
        return pageViewFactory;
    }

    /** The document's lists, hyperlinks, bullets and shapes. */
    public SysKit getDocumentData() {
        return getSysKit();
    }

    public ListTable getListTable() {
        return new ListTable(editor.getListManager());
    }

    public ListTable getTable() {
        return getListTable();
    }

    public ListTable getFontProvider() {
        return getListTable();
    }

    public ListTable getFontRegistry() {
        return getListTable();
    }

    @Override
    public View getView() {
        return word;
    }

    @Override
    public Activity getActivity() {
        return readerControl.getActivity();
    }

    @Override
    public ReaderSettings getSettings() {
        return readerControl.getSettings();
    }

    @Override
    public DocumentInfo getDocumentInfo() {
        return readerControl.getDocumentInfo();
    }

    @Override
    public ReaderUi getReaderUi() {
        return readerControl == null ? null : readerControl.getReaderUi();
    }

    @Override
    public PageSearchControl getPageControl() {
        return readerControl.getPageControl();
    }

    @Override
    public Object getProperty(int property) {
        return readerControl.getProperty(property);
    }

    @Override
    public byte getFlags() {
        return readerControl.getFlags();
    }

    @Override
    public int getPageCount() {
        return readerControl.getPageCount();
    }

    @Override
    public int getViewMode() {
        return readerControl.getViewMode();
    }

    @Override
    public boolean isReadOnly() {
        return readerControl.isReadOnly();
    }

    @Override
    public boolean isLoading() {
        return readerControl.isLoading();
    }

    @Override
    public boolean isVisible() {
        return readerControl.isVisible();
    }

    @Override
    public boolean isBusy() {
        return readerControl.isBusy();
    }

    @Override
    public void postMessage(int action, Object param) {
        readerControl.postMessage(action, param);
    }

    @Override
    public void dispose() {
        readerControl.dispose();
    }

    @Override
    public void dismissDialog() {
        readerControl.dismissDialog();
    }

    @Override
    public SysKit getSysKit() {
        return readerControl == null ? null : readerControl.getSysKit();
    }

    @Override
    public TouchInteraction getInteraction() {
        return readerControl.getInteraction();
    }
}
