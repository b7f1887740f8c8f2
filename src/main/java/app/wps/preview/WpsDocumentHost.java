/*
 * Opens one Office file for a BaseWpsActivity preview and feeds it into that screen. The
 * constructor wires this host into a ReaderActivity as its control, UI and callbacks, and open()
 * starts a FileParseThread whose results come back on the main looper through a ReaderHandler.
 * Most methods read the reader's view through word() and return zero, null or nothing while that
 * view is not a Word. The first refresh() after a Word view exists runs show(), which lays out the
 * pages and sets the screen's pageController. After that, the shown flag lets refreshes redraw and
 * layout messages update the page count.
 */
package app.wps.preview;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.io.File;

import app.debug.click.DeferredActionRunnable;
import app.dispatch.PictureCache;
import app.edit.focus.EditorControl;
import app.layout.ControlHolder;
import app.layout.PageLayouter;
import app.misc.MiscUtils;
import app.misc.TextEditor;
import com.google.android.spw.edit.wp.DefaultEditModuleImpl;
import app.misc.CursorState;
import com.google.android.spw.system.FileParseThread;
import com.google.android.spw.system.PageSearchControl;
import com.google.android.spw.system.ReaderCallbacks;
import com.google.android.spw.system.ReaderActivity;
import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.system.ReaderHandler;
import com.google.android.spw.system.ReaderSettings;
import com.google.android.spw.system.ReaderUi;
import com.google.android.spw.system.SysKit;
import com.google.android.spw.system.TouchInteraction;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;
import info.DocumentInfo;
import style.StyleTable;

/**
 * The reader host of one file opened in a preview screen: the control every reader and view is
 * handed, the screen side the reader drives and its settings. open() parses the file on a
 * FileParseThread; once the model has its Word view, the pages are laid out, the page list goes
 * onto the screen's page area and the screen's editor (pageController) is set.
 */
public final class WpsDocumentHost implements ReaderControl, ReaderUi, ReaderSettings, ReaderCallbacks {

    /** What refreshListPages posts once the pages are laid out again. */
    private static final int LAYOUT_DONE = 536870927;

    private final BaseWpsActivity activity;
    public final ReaderActivity reader = new ReaderActivity();
    private final SysKit sysKit = new SysKit();
    /**
     * Pictures go in a wps_pictures folder under the app's cache directory. Each host has its own
     * cache, which getPictureCache hands out.
     */
    private final PictureCache pictureCache;
    /**
     * False until refresh() first finds a Word view, and true from then on, so show() runs at most
     * once per host.
     */
    private boolean shown;

    public WpsDocumentHost(BaseWpsActivity activity, String filePath) {
        this.activity = activity;
        this.pictureCache = new PictureCache(new File(activity.getCacheDir(), "wps_pictures"));
        // The reader gets this host's roles before open(), so the parse thread and handler can
        // reach back to it.
        reader.control = this;
        reader.readerUi = this;
        reader.readerCallbacks = this;
        reader.filePath = filePath;
    }

    /** Parses the file on its own thread; the model comes back through ReaderHandler. */
    public void open() {
        // Returns at once. Since the handler is bound to the main looper, what it delivers runs on
        // the UI thread.
        new FileParseThread(this, new ReaderHandler(reader, Looper.getMainLooper()), reader.filePath, null).start();
    }

    private Word word() {
        // Each caller of word() checks the result for null, because the view may be missing or of
        // another kind.
        return reader.view instanceof Word ? (Word) reader.view : null;
    }

    /** Lays out every page of the new Word view and hands its page list and editor to the screen. */
    private void show(Word word) {
        // The Word edit module gives the editor its text editing and saves its edits.
        if (!MiscUtils.isInstanceSet()) {
            // A module is created only when none is set, so one that is already set is kept.
            MiscUtils.instance = new DefaultEditModuleImpl();
        }
        EditorControl editor = new EditorControl(word, reader);
        ControlHolder root = word.getPageRoot();
        word.printWord = new PrintWord(activity, editor, root);
        root.layouter = new PageLayouter(root);
        root.layouter.doLayout();
        // Layout continues with backLayout until the layouter reports it is finished. A pass that
        // adds no pages ends the loop early, e.g. 3 pages before and 3 after breaks out even
        // though isLayoutFinish is still false.
        while (!root.layouter.isLayoutFinish()) {
            int pages = root.getPageCount();
            root.layouter.backLayout();
            if (root.getPageCount() == pages) {
                break;
            }
        }
        root.layouter.refreshListPages("open");
        // The editor is handed over only after layout, so insertText has a pageController for the
        // edit module from here on.
        activity.pageController = editor;
        word.getPageListView().setInputListener(this);
        // Posted, not run, so it happens after the current main-thread work.
        activity.delayHandler.post(new DeferredActionRunnable(5, activity, word.getPageListView()));
        // Reports page 1 of the laid-out count. onPageScrolled only ever raises the screen's
        // pageCount.
        activity.onPageScrolled(1, word.getPageCount());
        new SetPageCoroutine(activity, true).run();
    }

    // ReaderCallbacks: the soft keyboard's text goes into the document at the cursor

    /** Types text at the cursor through the edit module; the edit joins the undo list and the pages are laid out again. */
    @Override
    public void insertText(String text) {
        Word word = word();
        long offset = CursorState.getInstance().cursorOffset;
        // Typing is dropped while there is no Word view, the cursor offset is negative or no edit
        // module is set.
        if (word == null || offset < 0 || !MiscUtils.isInstanceSet()) {
            return;
        }
        TextEditor editor = MiscUtils.instance.createTextEditManager(activity.pageController);
        if (editor.insertTextWithSave(text, offset, 0L)) {
            // The caret moves past the text only when the insert succeeded. For example, offset 10
            // plus "abc" puts it at 13.
            word.printWord.setCursorOffset(offset + text.length(), true);
            word.refreshLayout();
        }
    }

    @Override
    public void deleteText(int count) {
        // Calls deleteBackward count times, so a zero or negative count deletes nothing.
        for (int i = 0; i < count; i++) {
            deleteBackward();
        }
    }

    @Override
    public void deleteBackward() {
        Word word = word();
        if (word != null) {
            word.printWord.deleteHighlightOrBackspace();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public int getCurrentPage() {
        Word word = word();
        return word == null ? 0 : word.getCurrentPageNumber();
    }

    @Override
    public void setPassword(String password) {
    }

    @Override
    public void goToPage(int page) {
        Word word = word();
        if (word != null) {
            word.showPage(page, -1);
        }
    }

    // ReaderControl

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public ReaderSettings getSettings() {
        return this;
    }

    @Override
    public DocumentInfo getDocumentInfo() {
        return null;
    }

    @Override
    public ReaderUi getReaderUi() {
        return this;
    }

    @Override
    public PageSearchControl getPageControl() {
        return null;
    }

    @Override
    public Object getProperty(int property) {
        return null;
    }

    @Override
    public byte getFlags() {
        return 0;
    }

    @Override
    public int getPageCount() {
        Word word = word();
        return word == null ? 0 : word.getPageCount();
    }

    @Override
    public int getViewMode() {
        return 2;
    }

    @Override
    public boolean isReadOnly() {
        // Follows the screen's preview mode, which BaseWpsActivity reports as false unless a
        // subclass overrides it.
        return activity.isPreviewMode();
    }

    @Override
    public boolean isLoading() {
        // Stays true until the first refresh has shown the document.
        return !shown;
    }

    @Override
    public boolean isVisible() {
        return !activity.isFinishing();
    }

    @Override
    public boolean isBusy() {
        Word word = word();
        return word != null && word.status.busy;
    }

    /** A new layout changes the page count the screen shows; other actions need nothing here. */
    @Override
    public void postMessage(int action, Object param) {
        Word word = word();
        // Layout messages before show() are ignored, since show() reports the page count itself.
        if (action == LAYOUT_DONE && word != null && shown) {
            activity.onPageScrolled(word.getCurrentPageNumber(), word.getPageCount());
        }
    }

    @Override
    public void dispose() {
        // Marks the reader destroyed. recycle() ends up here too.
        reader.destroyed = true;
    }

    @Override
    public View getView() {
        return reader.view;
    }

    @Override
    public void dismissDialog() {
        if (reader.dialog != null) {
            reader.dialog.dismiss();
            reader.dialog = null;
        }
    }

    @Override
    public SysKit getSysKit() {
        return sysKit;
    }

    @Override
    public TouchInteraction getInteraction() {
        return null;
    }

    // ReaderSettings

    /** A file that cannot be read shows the open error. */
    @Override
    public ErrorReporter getErrorReporter() {
        // The fatal flag and the error are both ignored, so every report runs the same open-error
        // task.
        return (fatal, error) -> new WpsViewTask(activity, 1).invoke();
    }

    @Override
    public StyleTable getStyles() {
        return null;
    }

    @Override
    public PictureCache getPictureCache() {
        return pictureCache;
    }

    @Override
    public ReaderUi getMainFrame() {
        return this;
    }

    // ReaderUi

    @Override
    public void exitFullscreen() {
        activity.setToolbarVisibility(View.VISIBLE);
    }

    @Override
    public void enterFullscreen() {
        activity.setToolbarVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        // The toolbar comes back for progress and hides again afterwards, just as it does when
        // leaving and entering full screen.
        activity.setToolbarVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        activity.setToolbarVisibility(View.GONE);
    }

    @Override
    public void scrollTo(int y, int x) {
        Word word = word();
        if (word != null && word.getPageListView() != null) {
            word.getPageListView().scrollToPoint(x, y);
        }
    }

    @Override
    public void zoomTo(float zoom, float centreX) {
        Word word = word();
        if (word != null && word.getPageListView() != null) {
            word.getPageListView().setZoom(zoom);
        }
    }

    @Override
    public void resetZoom() {
        // Only the zoom matters here, because zoomTo passes just the zoom to the page list.
        zoomTo(1.0f, 0f);
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void close() {
        activity.finish();
    }

    @Override
    public void hideKeyboard() {
        // The decor view's window token lets the keyboard be hidden whichever view holds focus.
        activity.hideSoftInput(activity.getWindow().getDecorView());
    }

    @Override
    public boolean isSearching() {
        return false;
    }

    @Override
    public void showSearch() {
    }

    @Override
    public void hideSearch() {
    }

    @Override
    public void setScrollable(boolean changes) {
    }

    /** The first call after the model arrives shows the document; later ones redraw its pages. */
    @Override
    public void refresh() {
        Word word = word();
        // A screen that is closing gets no layout or redraw.
        if (word == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!shown) {
            // The flag is set before show(), so a refresh arriving while show() runs redraws
            // instead of showing the document twice.
            shown = true;
            show(word);
        } else if (word.getPageListView() != null) {
            word.getPageListView().refreshPages();
        }
    }

    @Override
    public void hideToolbar() {
        activity.setToolbarVisibility(View.GONE);
    }

    @Override
    public void setNightMode(boolean nightMode) {
    }

    @Override
    public void updateTitle() {
    }

    @Override
    public void clearSelection() {
        Word word = word();
        if (word != null && word.getHighlight() != null) {
            word.getHighlight().clear();
        }
    }

    @Override
    public void showDialog(String message, boolean finish) {
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
        // The message always shows as a toast. The screen closes only when finish is true.
        if (finish) {
            activity.finish();
        }
    }

    @Override
    public void notifyChanged() {
        Word word = word();
        if (word != null && word.getPageListView() != null) {
            word.getPageListView().invalidate();
        }
        // The screen is told after the pages are invalidated, so its undo state follows the edit.
        activity.onEditStateChanged();
    }

    @Override
    public void recycle() {
        dispose();
    }

    @Override
    public File getDocumentFile() {
        // Built from the path given at construction, each time it is asked for.
        return new File(reader.filePath);
    }
}
