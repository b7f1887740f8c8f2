/*
 * Keeps two untyped slots, primary and secondary, whose contents depend on the constructor or the
 * caller. Each method casts them to the type its own role needs, so one instance serves one role
 * only. The AdLoader2 constructor wires a graph of memoized providers and leaves a PackContext
 * provider in primary and a ManagerProvider provider in secondary; get is what that PackContext
 * provider runs. Other roles gather text lines from beginLine, onChar and endLine called in that
 * order, keep keyed entries, trim and measure spreadsheet cell ranges around frozen panes, cache
 * lists by a class triple, and add emoji support to an EditText.
 */
package app.zenmerex;

import app.pack.AdLoader2;
import pack.AggregateProvider;
import app.pack.AppUtils;
import app.pack.ComponentFactory;
import pack.DefaultProviders;
import pack.DismissClickListener;
import app.pack.DocDaoImpl;
import app.pack.PackContext;
import pack.SessionProvider;

import assembly.ProviderBundle;
import app.billing.SystemIdInfoDao;
import app.bridge.CallbackDelegate;
import androidx.collection.ArrayMap;
import dagger.internal.Preconditions;
import app.ui.click.MultiRoleCallback;
import app.database.dao.FolderDaoImpl;
import emoji.EditTextEmojiSupport;
import emoji.EmojiConnectionWrapper;
import emoji.EmojiKeyWrapper;
import emoji.EmojiWatcher;
import entries.KeyedEntry;
import factories.IndexedFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import inject.ComponentSwitch;
import inject.InstanceFactory;
import inject.InstanceSource;
import component.ComponentHolder;
import playprovider.LazyProvider;
import javax.inject.Provider;
import com.bumptech.glide.util.MultiClassKey;
import layout.GridAnchor;
import layout.VisibleArea;
import links.LinkedProvider;
import managers.ManagerProvider;
import app.net.MultiWrapper;
import panes.PaneInfo;
import range.CellRange;
import render.RenderState;
import listeners.MultiTaskListener;
import app.upgrade.TypedDelegate;
import wiring.CompositeProvider;
import wiring.SwitchProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.util.ArrayList;
import java.util.List;

import lib.zj.pdfeditor.TextChar;
import lib.zj.pdfeditor.TextLineWalker;

public final class EditorHelper implements Provider, TextLineWalker {
    /**
     * Its meaning depends on the role: an EditText, a HashMap of entries, a reused CellRange, the
     * current line's StringBuilder, a list, or a provider.
     */
    public Object primary;
    /**
     * Also role-dependent: the emoji support object, the default entry, the reused VisibleArea,
     * the whole text's StringBuilder, an ArrayMap cache, a BillingResult, or the TypedDelegate
     * holding the AdLoader2.
     */
    public Object secondary;

    public EditorHelper(com.android.billingclient.api.BillingResult result, ArrayList items) {
        this.primary = items;
        this.secondary = result;
    }

    /**
     * Leaves primary null. As a text walker, secondary must be the StringBuilder that collects all
     * lines, and primary is first set by beginLine.
     */
    public EditorHelper(Object p) {
        this.secondary = p;
    }
    public EditorHelper(Object p, Object s) {
        this.primary = p;
        this.secondary = s;
    }

    /**
     * Emoji role: setEmojiEnabled, readAttributes and createInputConnection expect the EditText in
     * primary and its EditTextEmojiSupport in secondary.
     */
    public EditorHelper(EditText editText) {
        this.primary = editText;
        this.secondary = new EditTextEmojiSupport(editText);
    }

    /**
     * Both slots start null and must be assigned by the caller before any role method runs.
     */
    public EditorHelper() {
    }

    /**
     * Requires primary to be a Provider yielding a PackContext, and secondary a
     * TypedDelegate whose value is an AdLoader2. The instance is verified before it is returned.
     */
    @Override
    public Object get() {
        // The provider is asked before the services are enabled. The context of the AdLoader2
        // wrapped in secondary supplies this app's package name, so both component names point
        // inside the app itself.
        final Object result = ((Provider) this.primary).get();
        final Context context = ((AdLoader2) ((TypedDelegate) this.secondary).getTarget()).context;
        final PackContext packContext = (PackContext) result;
        // both asset pack services are switched on before the instance is handed out
        ComponentSwitch.enable(context.getPackageManager(),
                new ComponentName(context.getPackageName(),
                        "com.google.android.play.core.assetpacks.AssetPackExtractionService"));
        ComponentSwitch.enable(context.getPackageManager(),
                new ComponentName(context.getPackageName(),
                        "com.google.android.play.core.assetpacks.ExtractionForegroundService"));
        // Throws NullPointerException if the provider gave null, instead of returning it.
        Preconditions.checkNotNullFromProvides(packContext);
        return packContext;
    }

    /**
     * A node of the graph as a provider. The nodes come in the several provider forms the app's
     * build gave one type; each is asked through the form it has.
     */
    private static Provider node(final Object node) {
        // Providers pass through unchanged. Any other form is wrapped in a lambda that tests its
        // type only when get is called, so an unsupported node fails with IllegalStateException at
        // first use, not during wiring. If a node matches several forms, the first instanceof that
        // matches wins.
        if (node instanceof Provider) {
            return (Provider) node;
        }
        return () -> {
            if (node instanceof Z6.k_2) {
                return ((Z6.k_2) node).a();
            }
            if (node instanceof InstanceSource) {
                return ((InstanceSource) node).provide();
            }
            if (node instanceof InstanceFactory) {
                return ((InstanceFactory) node).buildProvider();
            }
            if (node instanceof LazyProvider) {
                return ((LazyProvider) node).zza();
            }
            if (node instanceof inject.Provider) {
                return ((inject.Provider) node).get();
            }
            throw new IllegalStateException("not a provider: " + node);
        };
    }

    /** provider in the caching form the DAOs take. */
    private static Z6.j_2 cached(Provider provider) {
        // provider::get captures the provider without calling it, so nothing is built while the
        // graph is wired.
        return new Z6.j_2(provider::get);
    }

    /** A slot of the graph in the form the DAOs take. */
    private static ComponentHolder holder(Provider slot) {
        // The slot's get runs only when the DAO asks. This matters because holder and lateHolder
        // are still empty when the DAOs are constructed.
        return slot::get;
    }

    /**
     * Each node is wrapped in DoubleCheck.provider, so it is built at most once and then shared by
     * every node that depends on it. The two DelegateFactory slots break cycles: folderDao and
     * searchDao need holder and lateHolder before the nodes those slots later delegate to exist.
     * Asking a provider whose chain reaches a slot before its setDelegate call below throws
     * IllegalStateException.
     */
    public EditorHelper(AdLoader2 adLoader) {
        TypedDelegate base = new TypedDelegate(adLoader, 9);

        Provider callbacks = DoubleCheck.provider(node(new CallbackDelegate(base)));
        Provider handler = DoubleCheck.provider(new SwitchProvider(3, base, callbacks));
        Provider registry = DoubleCheck.provider(DefaultProviders.REGISTRY);
        Provider builder = DoubleCheck.provider(node(
                new MultiTaskListener(
                        4,
                        handler,
                        callbacks
                )
        ));
        Provider manager = DoubleCheck.provider(new LinkedProvider(base, registry, builder));
        Provider pref = DoubleCheck.provider(new IndexedFactory(base, 10));
        // Forward reference, filled near the end with providerDaoBuilder, which leads back to
        // folderDao through builderBuilder, lateHolder and system.
        DelegateFactory holder = new DelegateFactory();
        Provider extras = DoubleCheck.provider(DefaultProviders.EXTRAS);
        Provider folderDao = DoubleCheck.provider(node(
                new FolderDaoImpl(
                        handler,
                        holder,
                        registry,
                        extras
                )
        ));
        // Second forward reference, later filled with system. system depends on appDatabase, which
        // depends on searchDao, which needs this slot.
        DelegateFactory lateHolder = new DelegateFactory();
        // Same class as docDao below, but built from a different set of providers that includes
        // lateHolder.
        Provider searchDao = DoubleCheck.provider(node(
                new DocDaoImpl(
                        cached(handler),
                        holder(holder),
                        holder(lateHolder),
                        cached(registry),
                        cached(builder)
                )
        ));
        Provider appState = DoubleCheck.provider(new IndexedFactory(handler, 9));
        Provider globalFunction = DoubleCheck.provider(node(new MultiRoleCallback(cached(handler), 6)));

        Provider context = DoubleCheck.provider(new SessionProvider(
                handler,
                holder,
                folderDao,
                extras,
                registry,
                builder
        ));

        Provider workerFact = DoubleCheck.provider(new SwitchProvider(5, handler, holder));
        Provider docDao = DoubleCheck.provider(node(
                new DocDaoImpl(
                        cached(handler),
                        holder(holder),
                        cached(folderDao),
                        cached(extras),
                        cached(registry)
                )
        ));

        Provider providerDao = DoubleCheck.provider(node(
                new TypedDelegate(holder, 7)
        ));
        Provider sdkDao = DoubleCheck.provider(new SystemIdInfoDao(
                folderDao,
                handler,
                providerDao
        ));
        Provider appDatabase = DoubleCheck.provider(
                new AggregateProvider(
                        folderDao,
                        holder,
                        searchDao,
                        appState,
                        globalFunction,
                        context,
                        workerFact,
                        docDao,
                        sdkDao
                )
        );
        Provider pack = DoubleCheck.provider(DismissClickListener.PACK);
        Provider loaderProvider = DoubleCheck.provider(DismissClickListener.AD_LOADER);
        Provider system = DoubleCheck.provider(
                new ComponentFactory(
                        base,
                        folderDao,
                        appDatabase,
                        holder,
                        registry,
                        pack,
                        extras,
                        loaderProvider,
                        builder
                )
        );
        // each slot may be filled only once
        DelegateFactory.setDelegate(lateHolder, system);

        // Filled field by field before wrapping. DoubleCheck.provider does not call it yet, so
        // every field must be set here first.
        ProviderBundle fields = new ProviderBundle();
        fields.prefProvider = pref;
        fields.lateSlot = lateHolder;
        fields.registryProvider = registry;
        fields.delegate = base;
        fields.callbackProvider = callbacks;
        fields.extrasProvider = extras;
        fields.builderProvider = builder;
        Provider builderBuilder = DoubleCheck.provider(fields);
        Provider providerDaoBuilder = DoubleCheck.provider(new CompositeProvider(base, manager, builderBuilder));

        // Filled after lateHolder, once providerDaoBuilder exists; from here on both slots answer.
        DelegateFactory.setDelegate(holder, providerDaoBuilder);
        Provider clientFactory = DoubleCheck.provider(node(new MultiWrapper(base, 9)));
        Provider componentFactory = DoubleCheck.provider(new ComponentFactory(
                handler,
                holder,
                lateHolder,
                clientFactory,
                folderDao,
                registry,
                pack,
                extras,
                builder
        ));

        // An inner EditorHelper whose get uses componentFactory as its provider and base for the
        // context, yielding the PackContext described on get.
        primary = DoubleCheck.provider(new EditorHelper(componentFactory, base));
        Provider builderHelper = DoubleCheck.provider(node(new TypedDelegate(base, 8)));
        // Like the ProviderBundle above, its fields are assigned before it is wrapped.
        ManagerProvider factory = new ManagerProvider();
        factory.delegate = base;
        factory.handlerProvider = handler;
        factory.componentProvider = componentFactory;
        factory.helperProvider = builderHelper;
        secondary = DoubleCheck.provider(factory);
    }

    /**
     * Must come before onChar for each line; it replaces primary with a fresh buffer for that
     * line.
     */
    @Override
    public void beginLine() {
        this.primary = new StringBuilder();
    }

    @Override
    public void onChar(final TextChar textChar) {
        ((StringBuilder) this.primary).append(textChar.c);
    }

    /**
     * Adds the finished line to the whole text, with a newline only when text is already there.
     * Lines 'ab' and 'c' give 'ab', a newline, then 'c'; empty lines at the very start leave no
     * trace.
     */
    @Override
    public void endLine() {
        final StringBuilder sb = (StringBuilder) this.secondary;
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append((StringBuilder) this.primary);
    }

    /**
     * primary must be a HashMap; an entry whose key is already present replaces the earlier one.
     */
    public void putEntry(final KeyedEntry entry) {
        final int key = entry.key;
        // key -1 marks the default entry
        if (key != -1) {
            ((java.util.HashMap) this.primary).put(new Integer(key), entry);
        } else {
            this.secondary = entry;
        }
    }

    /**
     * Trims hidden edges from the range, writes the result into the CellRange in primary and clips
     * it to the frozen-pane side of the given cell. It returns true when the cell is the visible
     * top-left. A cell in the top row to the right of that corner must sit in the anchor column,
     * and one in the first column below it must sit in the anchor row. A cell further inside must
     * match both, and any other cell gives false.
     */
    public boolean adjustSelection(final RenderState renderState, final CellRange range, final int row, final int column) {
        boolean matches = true;
        final GridAnchor anchor = renderState.anchor;
        int anchorColumn = anchor.column;
        int anchorRow = anchor.row;
        final PaneInfo paneInformation = renderState.sheet.getPaneInformation();
        final com.google.android.spw.ss.model.baseModel.Sheet sheet = renderState.sheet;
        int firstColumn = range.firstColumn;
        int lastColumn = range.lastColumn;
        int firstRow = range.firstRow;
        int lastRow = range.lastRow;
        // trim hidden columns and rows from both ends of the range
        while (firstColumn <= lastColumn && sheet.isColumnHidden(firstColumn)) {
            ++firstColumn;
        }
        while (lastColumn >= firstColumn && sheet.isColumnHidden(lastColumn)) {
            --lastColumn;
        }
        // Row trimming stops at a row that is absent from the sheet, so only rows that exist and
        // are hidden are skipped.
        while (firstRow <= lastRow) {
            final com.google.android.spw.ss.model.baseModel.Row sheetRow = sheet.getRow(firstRow);
            if (sheetRow == null || !sheetRow.isHidden()) {
                break;
            }
            ++firstRow;
        }
        while (lastRow >= firstRow) {
            final com.google.android.spw.ss.model.baseModel.Row sheetRow = sheet.getRow(lastRow);
            if (sheetRow == null || !sheetRow.isHidden()) {
                break;
            }
            --lastRow;
        }
        // The caller's CellRange in primary is overwritten and reused as the result.
        final CellRange visible = (CellRange) this.primary;
        visible.firstColumn = firstColumn;
        visible.firstRow = firstRow;
        visible.lastColumn = lastColumn;
        visible.lastRow = lastRow;
        if (paneInformation != null) {
            // keep the range on the same side of the frozen panes as the given cell
            final short rowSplit = paneInformation.rowSplit;
            // Compared against the untrimmed range. Example: rowSplit 3, cell row 1 and range rows
            // 0 to 6 give lastRow 2, and the check below then treats the anchor row as 0.
            if (row < rowSplit && range.lastRow >= rowSplit) {
                visible.lastRow = rowSplit - 1;
                anchorRow = 0;
            } else if (row >= rowSplit && range.firstRow < rowSplit) {
                visible.firstRow = rowSplit;
            }
            final short columnSplit = paneInformation.columnSplit;
            if (column < columnSplit && range.lastColumn >= columnSplit) {
                visible.lastColumn = columnSplit - 1;
                anchorColumn = 0;
            } else if (column >= columnSplit && range.firstColumn < columnSplit) {
                visible.firstColumn = columnSplit;
            }
        }
        // Case without panes: range rows 2 to 5, columns 1 to 3, anchor at row 2, column 3. Cell
        // (2,3) lies in the top row right of column 1 and in the anchor column, so the result
        // stays true; cell (2,2) gives false.
        if (visible.firstColumn != column || visible.firstRow != row) {
            if (row == visible.firstRow && column > visible.firstColumn ? column != anchorColumn
                    : column == visible.firstColumn && row > visible.firstRow ? row != anchorRow
                    : row <= visible.firstRow || column <= visible.firstColumn || column != anchorColumn || row != anchorRow) {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * Resets the VisibleArea in secondary and fills it with the scaled pixel size of the range's
     * non-hidden columns and rows, plus a leading part. Without panes, or when the cell is at or
     * past a split, the leading part covers columns and rows before the anchor. When the cell lies
     * before a split, that axis is marked frozen and the leading part covers those at or past the
     * split. Every row in the range must exist, since getRow's result is used directly.
     */
    public VisibleArea measureVisibleArea(final RenderState renderState, final CellRange range, final int row, final int column) {
        ((VisibleArea) this.secondary).width = 0.0f;
        ((VisibleArea) this.secondary).height = 0.0f;
        ((VisibleArea) this.secondary).rowsFrozen = false;
        ((VisibleArea) this.secondary).columnsFrozen = false;
        ((VisibleArea) this.secondary).leadingWidth = 0.0f;
        ((VisibleArea) this.secondary).leadingHeight = 0.0f;
        final GridAnchor anchor = renderState.anchor;
        final int anchorColumn = anchor.column;
        final int anchorRow = anchor.row;
        final PaneInfo paneInformation = renderState.sheet.getPaneInformation();
        if (paneInformation == null) {
            // Example: scale 2, columns 1 to 3 with widths 10, 20 and 30, and anchor column 2 give
            // width 120 and leadingWidth 20.
            for (int i = range.firstColumn; i <= range.lastColumn; ++i) {
                if (!renderState.sheet.isColumnHidden(i)) {
                    final float columnWidth = renderState.sheet.getColumnPixelWidth(i) * renderState.scale;
                    ((VisibleArea) this.secondary).width += columnWidth;
                    if (i < anchorColumn) {
                        ((VisibleArea) this.secondary).leadingWidth += columnWidth;
                    }
                }
            }
            for (int j = range.firstRow; j <= range.lastRow; ++j) {
                if (!renderState.sheet.getRow(j).isHidden()) {
                    final float rowHeight = renderState.sheet.getRow(j).height * renderState.scale;
                    ((VisibleArea) this.secondary).height += rowHeight;
                    if (j < anchorRow) {
                        ((VisibleArea) this.secondary).leadingHeight += rowHeight;
                    }
                }
            }
        } else {
            if (column >= paneInformation.columnSplit) {
                for (int k = range.firstColumn; k <= range.lastColumn; ++k) {
                    if (!renderState.sheet.isColumnHidden(k)) {
                        final float columnWidth = renderState.sheet.getColumnPixelWidth(k) * renderState.scale;
                        ((VisibleArea) this.secondary).width += columnWidth;
                        if (k < anchorColumn) {
                            ((VisibleArea) this.secondary).leadingWidth += columnWidth;
                        }
                    }
                }
            } else {
                ((VisibleArea) this.secondary).columnsFrozen = true;
                // With columnSplit 2 and the same columns, width is still 120, but leadingWidth
                // counts columns 2 and 3, giving 100.
                for (int l = range.firstColumn; l <= range.lastColumn; ++l) {
                    if (!renderState.sheet.isColumnHidden(l)) {
                        final float columnWidth = renderState.sheet.getColumnPixelWidth(l) * renderState.scale;
                        ((VisibleArea) this.secondary).width += columnWidth;
                        if (l >= paneInformation.columnSplit) {
                            ((VisibleArea) this.secondary).leadingWidth += columnWidth;
                        }
                    }
                }
            }
            if (row >= paneInformation.rowSplit) {
                for (int rowIndex = range.firstRow; rowIndex <= range.lastRow; ++rowIndex) {
                    if (!renderState.sheet.getRow(rowIndex).isHidden()) {
                        final float rowHeight = renderState.sheet.getRow(rowIndex).height * renderState.scale;
                        final VisibleArea area = (VisibleArea) secondary;
                        area.height += rowHeight;
                        if (rowIndex < anchorRow) {
                            area.leadingHeight += rowHeight;
                        }
                    }
                }
            } else {
                ((VisibleArea) secondary).rowsFrozen = true;
                for (int rowIndex = range.firstRow; rowIndex <= range.lastRow; ++rowIndex) {
                    if (!renderState.sheet.getRow(rowIndex).isHidden()) {
                        final float rowHeight = renderState.sheet.getRow(rowIndex).height * renderState.scale;
                        final VisibleArea area = (VisibleArea) secondary;
                        area.height += rowHeight;
                        if (rowIndex >= paneInformation.rowSplit) {
                            area.leadingHeight += rowHeight;
                        }
                    }
                }
            }
        }
        // The same VisibleArea object is returned on every call, so a caller that keeps it will
        // see the next call's values.
        return (VisibleArea) secondary;
    }
    /**
     * secondary must be an ArrayMap. The put holds its monitor because ArrayMap is not thread-safe
     * on its own.
     */
    public void putCachedList(Class cls, Class modelClass, Class resourceClass, List values) {
        final ArrayMap cache = (ArrayMap) this.secondary;
        synchronized (cache) {
            cache.put(new MultiClassKey(
                    cls,
                    modelClass,
                    resourceClass), values);
        }
    }
    /**
     * Acts only when the flag changes. A pending init callback is first unregistered from
     * EmojiCompat, and enabling refreshes the EditText with the current load state.
     */
    public void setEmojiEnabled(boolean enabled) {
        EmojiWatcher watcher = ((EditTextEmojiSupport) this.secondary).delegate.watcher;
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                EmojiCompat emojiCompat = EmojiCompat.get();
                EmojiWatcher.LoadCallback callback = watcher.initCallback;
                AppUtils.checkNotNull(callback, "initCallback cannot be null");
                emojiCompat.unregisterInitCallback(callback);
            }
            watcher.enabled = enabled;
            if (enabled) {
                EmojiWatcher.refresh(watcher.editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    /**
     * NumberKeyListener instances and listeners that are already wrapped come back unchanged, so
     * numeric input keeps its own listener and nothing is wrapped twice; null stays null.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (keyListener instanceof NumberKeyListener || keyListener instanceof EmojiKeyWrapper) {
            return keyListener;
        }
        if (keyListener == null) {
            return null;
        }
        return (keyListener instanceof NumberKeyListener) ? keyListener : new EmojiKeyWrapper(keyListener);
    }

    /**
     * Reads emojiCompatEnabled from the AppCompatTextView attributes, defaults to true when it is
     * absent, and applies it through setEmojiEnabled.
     */
    public void readAttributes(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray obtainStyledAttributes = ((EditText) this.primary).getContext().obtainStyledAttributes(attributeSet, androidx.appcompat.R.styleable.AppCompatTextView, defStyleAttr, 0);
        boolean enabled = true;
        try {
            if (obtainStyledAttributes.hasValue(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled)) {
                enabled = obtainStyledAttributes.getBoolean(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled, true);
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading throws.
            obtainStyledAttributes.recycle();
        }
        setEmojiEnabled(enabled);
    }

    /**
     * Null yields null. A connection that is already an EmojiConnectionWrapper is returned as is;
     * any other is wrapped with the delegate's EditText and the given EditorInfo.
     */
    public EmojiConnectionWrapper createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        if (inputConnection == null) {
            return null;
        }
        EditTextEmojiSupport.Delegate delegate = ((EditTextEmojiSupport) this.secondary).delegate;
        if (!(inputConnection instanceof EmojiConnectionWrapper)) {
            inputConnection = new EmojiConnectionWrapper(delegate.editText, inputConnection, editorInfo);
        }
        return (EmojiConnectionWrapper) inputConnection;
    }
}
