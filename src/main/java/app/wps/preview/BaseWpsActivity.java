package app.wps.preview;

import app.edit.focus.EditorControl;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;

import java.io.File;

import app.base2.BaseAppActivity;
import app.files.adapter.PdfFileImportUtil;
import app.scroll.ScrollCallback;
import app.task.DispatchTask;
import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.system.beans.pagelist.SelectionState;
import files.media.MediaFileModel;
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter;

/**
 * Base of the Office preview screens (Word, spreadsheet, presentation). It reads what to open from
 * the intent ("options" bundle, or the file another app handed over), keeps the open file, its
 * page count and the page area's scroll handle, passes page positions to onPageScrolled, and holds
 * the text selection state and the soft-keyboard and selection-menu helpers of the Word editor.
 */
public abstract class BaseWpsActivity extends BaseAppActivity implements ScrollCallback {

    /** What the intent asks to open. */
    public static final class IntentOptions {
        public final String filePath;
        /** The file was imported before the screen started, so fileModel is already set. */
        public final boolean hasPreloadedFile;
        /** Another app started the screen with the file's uri. */
        public final boolean fromThirdParty;

        public IntentOptions(String filePath, boolean hasPreloadedFile, boolean fromThirdParty) {
            this.filePath = filePath;
            this.hasPreloadedFile = hasPreloadedFile;
            this.fromThirdParty = fromThirdParty;
        }
    }

    public IntentOptions intentOptions = new IntentOptions("", false, false);
    public MediaFileModel fileModel;
    /** The editor of the open Word document; null until one is open for editing. */
    public EditorControl pageController;
    public int pageCount;
    /** Set once the parser has finished the whole file; see SetPageCoroutine. */
    public boolean fileReady;
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    /** Relayouts the page list; rescheduled (200 ms) while the keyboard or the window settles. */
    public final Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            WPSViewerScrollHandleInter handle = getScrollHandle();
            if (handle != null && handle.getListView() != null) {
                handle.getListView().requestLayout();
            }
        }
    };
    private final SelectionState selectionState = new SelectionState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        intentOptions = readIntentOptions(getIntent());
        super.onCreate(savedInstanceState);
    }

    /**
     * The "options" bundle gives "path" and "isFromOpenedFile"; a file opened from another app
     * comes as the intent's data uri and is imported first, like one opened from the import
     * screen. An imported file whose path is known is the preloaded fileModel.
     */
    private IntentOptions readIntentOptions(Intent intent) {
        String path = "";
        boolean opened = false;
        boolean third = false;
        if (intent != null) {
            Bundle options = intent.getBundleExtra("options");
            if (options != null) {
                path = options.getString("path", "");
                opened = options.getBoolean("isFromOpenedFile", false);
            }
            Uri data = intent.getData();
            if (data != null) {
                third = true;
                opened = true;
                PdfFileImportUtil.INSTANCE.importFile(this, data);
            }
        }
        boolean preloaded = false;
        if (opened && !PdfFileImportUtil.INSTANCE.getFilePath().isEmpty()) {
            fileModel = MediaFileModel.Factory.INSTANCE.fromFile(new File(PdfFileImportUtil.INSTANCE.getFilePath()));
            path = fileModel.getFilePath();
            preloaded = true;
        }
        return new IntentOptions(path, preloaded, third);
    }

    public boolean isFromThirdParty() {
        return intentOptions.fromThirdParty;
    }

    public boolean isPreviewMode() {
        return false;
    }

    /** Leaves the screen. */
    public void onReloadRequested() {
        finish();
    }

    /** Shows or hides the toolbar area; the screens with one override this. */
    public void setToolbarVisibility(int visibility) {
    }

    /** Called with fileModel set, before the file is read. */
    public void onPrepareLoad() {
    }

    /** Called once the parser has read the whole file. */
    public void onDocumentLoaded() {
    }

    /** The editor's state changed (an edit, undo or redo); the Word screen shows its undo state. */
    public void onEditStateChanged() {
    }

    /**
     * The Word previews show no remove-ad prompt of their own when they close; a screen that
     * hosts one overrides this.
     */
    public void showRemoveAdIfNeeded(boolean onExit) {
    }

    /** Opens wordFileModel in this screen: the file is parsed and its pages shown (WpsDocumentHost). */
    public void loadWordFile(MediaFileModel wordFileModel) {
        fileModel = wordFileModel;
        fileReady = false;
        pageCount = 0;
        onPrepareLoad();
        new WpsDocumentHost(this, wordFileModel.getFilePath()).open();
    }

    /** Runs once the page area is attached (posted on it): the file given at start is opened. */
    public void performDelayedAction() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (fileModel == null && !intentOptions.filePath.isEmpty()) {
            fileModel = MediaFileModel.Factory.INSTANCE.fromFile(new File(intentOptions.filePath));
        }
        if (fileModel != null) {
            loadWordFile(fileModel);
        }
    }

    @Override
    public void onPageScrolled(int currentPage, int totalPages) {
        if (totalPages > pageCount) {
            pageCount = totalPages;
        }
    }

    @Override
    public void onHandleHidden() {
    }

    /** The page area, when the screen's layout has one. */
    public WPSViewerScrollHandleInter getScrollHandle() {
        return null;
    }

    public WPSViewerScrollHandleInter getMScrollHandle() {
        return getScrollHandle();
    }

    public WPSViewerScrollHandleInter findScrollHandle() {
        return getScrollHandle();
    }

    public MediaFileModel getCurrentFile() {
        return fileModel;
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    /** The page list can be attached once the page area exists. */
    public boolean isPageListReady() {
        return getScrollHandle() != null;
    }

    /** Attaches list to the page area, with the scroll and caret handles. */
    public void bindPageList(APageListView list) {
        WPSViewerScrollHandleInter handle = getScrollHandle();
        if (handle != null) {
            new DispatchTask(5, handle, list).run();
        }
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Puts view back in text input: it takes focus and the soft keyboard shows for it. */
    public static void tryRestoreView(BaseWpsActivity activity, View view) {
        if (activity == null || view == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            imm.restartInput(view);
        }
    }

    /** The paste menu at the caret: pasting goes through TextEditAction. */
    public void showPasteMenu(Rectangle[] rects) {
        WPSViewerScrollHandleInter handle = getScrollHandle();
        if (handle == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(this, handle);
        menu.getMenu().add(Menu.NONE, 0, 0, android.R.string.paste);
        menu.setOnMenuItemClickListener(item -> {
            new TextEditAction(this, 0).invoke();
            return true;
        });
        menu.show();
    }

    /** The copy and cut menu for the selected text of list. */
    public static void showSelectionMenu(BaseWpsActivity activity, APageListView list) {
        if (activity == null || list == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(activity, list);
        menu.getMenu().add(Menu.NONE, 0, 0, android.R.string.copy);
        menu.getMenu().add(Menu.NONE, 1, 1, android.R.string.cut);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                list.copySelectedText();
            } else {
                new TextEditAction(activity, 1).invoke();
            }
            return true;
        });
        menu.show();
    }
}
