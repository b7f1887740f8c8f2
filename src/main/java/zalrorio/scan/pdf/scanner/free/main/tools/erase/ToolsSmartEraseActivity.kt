/*
 * Shows the documents whose type is "erase", newest first, and lets the user open one, capture or
 * pick a new one, or rename, move or delete an entry. Every reload goes through refreshList, which
 * reads a snapshot from the document repository on the IO dispatcher. Back on the main thread it
 * either shows the empty state or fills a fresh selector adapter. DocumentChangeNotifier is the
 * shared state: refreshList clears its needsRefresh flag, onResume reloads only while that flag is
 * set, and renames or opens call notifyChanged so that other screens update.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.erase

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ai.rename.AiFolderListViewInterface
import app.ai.rename.AiFolderMoreActions
import app.ai.rename.AiListActions
import app.ai.rename.AiListState
import app.analytics.AnalyticsTracker
import app.build.LocaleCompat
import app.clicks.ViewClickHandler
import app.compat.fadeOutAfter
import app.compat.setOnClick
import app.dialog2.BaseActivity
import app.dialog3.RenameDialog
import app.enums.DocumentType
import app.filedata.FileDataRepo as DocumentManager
import fenbevo.AiDocumentSelector
import app.home.AiFolderAdapter
import app.home.AiFolderMoreMenu
import app.share.BaseSubscriptionFragment
import app.sync.DocumentChangeNotifier
import app.util2.MiscUtils
import app.wps.preview.PickerActionHandler
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity

class ToolsSmartEraseActivity : BaseSubscriptionFragment(), AiFolderListViewInterface,
    AiListActions {
    override fun getLayoutResId(): Int = R.layout.activity_tools_smarterase
    /**
     * Stays null until a load finds at least one document, and each such load replaces it with a
     * new selector.
     */
    private var adapter: AiDocumentSelector? = null

    /** Whether opening the search was logged on this screen. */
    var isFenbeVoLogged = false

    /**
     * These lazy lookups resolve on first access, so they must only be touched after the layout
     * from getLayoutResId is in place.
     */
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val countText by lazy { findViewById<AppCompatTextView>(R.id.countText) }
    private val listPanel by lazy { findViewById<View>(R.id.listPanel) }
    private val toolbarView by lazy { findViewById<View>(R.id.toolbarView) }
    private val bottomPanel by lazy { findViewById<View>(R.id.bottomPanel) }
    private val emptyView by lazy { findViewById<View>(R.id.emptyView) }
    private val resultsView by lazy { findViewById<View>(R.id.resultsView) }
    private val footerView by lazy { findViewById<View>(R.id.footerView) }

    override fun initData() {
        AnalyticsTracker.logAction("tools_pass", "tools_fileselect_show_erase")
        AnalyticsTracker.logAction("guide_erase", "erase_animation_show_select")
        // The camera and album buttons hand off to external handlers; the album one starts from
        // the repository's root folder and tags the flow with TYPE_CREATE_NEW_ERASE.
        findViewById<View>(R.id.btnSettings).setOnClick { showAiFolderFragmentToolbarMorePopup(it) }
        findViewById<View>(R.id.btnBack).setOnClick { finish() }
        // The clear button does not delete anything; it only reloads the list from the repository.
        findViewById<View>(R.id.btnClear).setOnClick { refreshList() }
        findViewById<View>(R.id.btnCamera).setOnClick { ViewClickHandler(this, 1).invoke(it) }
        findViewById<View>(R.id.btnAlbum).setOnClick { PickerActionHandler(DocumentType.TYPE_CREATE_NEW_ERASE, 2).invoke(this, DocumentManager.getInstance(this).rootFolder) }

        val imgTutorial = findViewById<AppCompatImageView>(R.id.imgTutorial)
        // Tablets get a different tutorial image, decided by MiscUtils.isLargeScreen.
        imgTutorial?.setImageResource(
            if (MiscUtils.isLargeScreen(this)) R.drawable.img_tutorial_smarterase_tablet_en
            else R.drawable.img_tutorial_smarterase_en
        )

        val tutorial = findViewById<LottieAnimationView>(R.id.animationView)
        // API 24 and later expose a list of locales, so the primary one is taken from it; older
        // versions only have the single configuration locale.
        val locale = if (Build.VERSION.SDK_INT >= 24)
            LocaleCompat.primaryLocale(resources.configuration.locales)
        else
            resources.configuration.locale
        // For right-to-left locales the tutorial image is mirrored horizontally, and the animation
        // is shifted with a start and top margin.
        if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
            imgTutorial.scaleX = -1f
            val params = tutorial!!.layoutParams as FrameLayout.LayoutParams
            params.setMarginStart(resources.getDimensionPixelSize(R.dimen.dp_15))
            params.topMargin = resources.getDimensionPixelSize(R.dimen.dp_45)
            tutorial.layoutParams = params
        }
        // The completion block is empty, so nothing else happens after the footer fades.
        footerView.fadeOutAfter(600) { }
    }

    override fun getParentFolder(): AiFolder? {
        val docManager = DocumentManager.getInstance(this)
        return docManager.rootFolder
    }

    /**
     * The context is cast to BaseActivity, so callers must pass an activity of that type.
     */
    override fun getCurrentFolder(context: Context): AiFolder {
        val docManager = DocumentManager.getInstance(context as BaseActivity)
        return docManager.rootFolder
    }

    /**
     * Nothing is opened here; the call reloads the list and tells other observers that the
     * documents changed.
     */
    override fun openDocument(context: Context, scrollToTop: Boolean, aiDocument: AiDocument?) {
        refreshList()
        DocumentChangeNotifier.getInstance().notifyChanged()
    }

    override fun showDocumentActions(aiDocument: AiDocument) {
        super<AiFolderListViewInterface>.showDocumentActions(aiDocument)
        AnalyticsTracker.logAction("tools_pass_smarterase", "erase_select_share")
    }

    override fun openFolder(aiFolder: AiFolder) {
    }

    override fun getBaseActivity(): BaseActivity {
        return this
    }

    /**
     * The selector adapter doubles as the list state, and it exists only after a non-empty load.
     */
    override fun getListState(): AiListState = adapter!!

    override fun getRequestCode(): Int = 656

    fun getToolType(): Int = 14

    override fun selectFolder(aiFolder: AiFolder) {
    }

    /**
     * The selected flag is ignored; choosing a document logs the step and opens it by id in
     * ViewDocActivity.
     */
    override fun setDocumentSelected(aiDocument: AiDocument, selected: Boolean) {
        AnalyticsTracker.logAction("tools_pass", "tools_fileselect_next_ok_erase")
        ViewDocActivity.openDocument(this, aiDocument.documentId)
    }

    override fun setSelectionMode(selectMode: Boolean) {
        (getListState() as AiFolderAdapter).setSelectionMode(selectMode)
    }

    override fun setLoading(selectMode: Boolean, scrollToTop: Boolean) {

    }

    override fun initViews() {
        refreshList()
    }

    fun showAiFolderFragmentToolbarMorePopup(anchorView: View) {
        val moreActions = AiFolderMoreActions(this)
        AiFolderMoreMenu(this, anchorView, moreActions)
    }

    private var pendingRefresh = false

    /**
     * The dialog callbacks are routed as follows: onRename moves the document, onDismissed logs
     * and deletes it, and onConfirmed logs either the page-name or the rename event before showing
     * the document options.
     */
    override fun showDocumentMenu(aiDocument: AiDocument, view: View) {
        AnalyticsTracker.logAction("tools_pass_smarterase", "erase_select_more")
        RenameDialog.create(
            this,
            aiDocument.displayName,
            false,
            object : RenameDialog.RenameDialogListener {
                override fun onRename() {
                    AiFolderListViewInterface.AiFolderListViewDefaults.moveDocument(this@ToolsSmartEraseActivity, aiDocument)
                }

                override fun onDismissed() {
                    AnalyticsTracker.logAction("tools_pass_smarterase", "erase_select_more_delete")
                    deleteDocument(aiDocument)
                }

                override fun onConfirmed(pagenameSelected: Boolean) {
                    if (pagenameSelected) {
                        AnalyticsTracker.logAction("tools_pass_smarterase", "erase_select_more_pagename")
                    } else {
                        AnalyticsTracker.logAction("tools_pass_smarterase", "erase_select_more_rename")
                    }
                    AiFolderListViewInterface.AiFolderListViewDefaults.showDocumentOptions(this@ToolsSmartEraseActivity, aiDocument)
                }

                override fun onCancel() {}
            }).show()
    }

    /**
     * The list reloads at once, while the folder check runs on the IO dispatcher; the change is
     * broadcast only when the document's dirPath resolves to the root folder.
     */
    override fun onRenameAiDocument(document: AiDocument) {
        refreshList()
        launch(Dispatchers.IO) {
            val aiDoc = DocumentManager.getInstance(this@ToolsSmartEraseActivity)
            if (aiDoc.findAiFolderByPath(document.dirPath) == aiDoc.rootFolder) {
                DocumentChangeNotifier.getInstance().notifyChanged()
            }
        }
    }

    override fun refresh() {
    }

    @SuppressLint("SetTextI18n")
    private fun refreshList() {
        // Clearing the flag before loading stops onResume from starting a second reload until some
        // other code marks the data stale again.
        DocumentChangeNotifier.getInstance().needsRefresh = false
        lifecycleScope.launch(Dispatchers.IO) {
            val aiDoc = DocumentManager.getInstance(this@ToolsSmartEraseActivity)
            // The loop runs over a new ArrayList copy, so later changes to the repository's list
            // do not affect this pass.
            val docs = ArrayList(aiDoc.aiDocuments)
            val list = mutableListOf<AiDocument>()

            // Only documents produced by the smart erase tool
            for (item in docs) {
                if (item.documentType == "erase") {
                    list.add(item)
                }
            }

            // Sorting is descending by createTime: documents created at times 5, 9 and 7 come out
            // as 9, 7, 5.
            list.sortWith { a, b -> compareValues(b.createTime, a.createTime) }

            withContext(Dispatchers.Main) {
                // In the empty state the panels stretch to MATCH_PARENT so that the empty view
                // fills the screen, and toolbar scrolling is turned off.
                if (list.isEmpty()) {
                    resultsView.visibility = View.GONE
                    footerView.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    listPanel.layoutParams?.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
                    toolbarView.layoutParams?.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
                    bottomPanel.layoutParams?.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
                    updateAppBarScroll(false)
                } else {
                    // A new layout manager and adapter are created on every load, not updated in
                    // place.
                    recyclerView.layoutManager = LinearLayoutManager(this@ToolsSmartEraseActivity)
                    val selector = AiDocumentSelector(this@ToolsSmartEraseActivity, this@ToolsSmartEraseActivity)
                    recyclerView.adapter = selector

                    // The filtered list is wrapped in a throwaway AiFolder because the selector
                    // takes its content through submitFolder.
                    val folder = AiFolder()
                    folder.aiDocumentList.clear()
                    folder.aiDocumentList.addAll(list) // copy
                    selector.submitFolder(folder, null)
                    adapter = selector

                    // The count shows as, for example, "(3)" for three erase documents.
                    countText.text = "(${list.size})"

                    resultsView.visibility = View.VISIBLE
                    footerView.visibility = View.VISIBLE
                    emptyView.visibility = View.GONE
                    // With results shown, the panels return to WRAP_CONTENT so that the list and
                    // the collapsing toolbar size to their content.
                    listPanel.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                    toolbarView.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                    bottomPanel.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                    updateAppBarScroll(true)
                }
            }
        }
    }

    // Lets the toolbar scroll away only while there is a list to scroll.
    private fun updateAppBarScroll(enabled: Boolean) {
        // SCROLL together with EXIT_UNTIL_COLLAPSED lets the toolbar scroll off until it is
        // collapsed; NO_SCROLL pins it in place.
        if (enabled) {
            (toolbarView.layoutParams as AppBarLayout.LayoutParams).scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            // Assigning the same params back is what makes the view apply the changed scroll
            // flags, because setLayoutParams requests a new layout.
            toolbarView.layoutParams = toolbarView.layoutParams
        } else {
            (toolbarView.layoutParams as AppBarLayout.LayoutParams).scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            toolbarView.layoutParams = toolbarView.layoutParams
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on return only when the notifier reports stale data, for example
        // after another screen calls notifyChanged.
        if (DocumentChangeNotifier.getInstance().needsRefresh) {
            refreshList()
        }
    }

    companion object {
        const val INITIAL_FLAGS = 0
    }
}
