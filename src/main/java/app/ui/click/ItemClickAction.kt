/*
 * A one-argument callback for list-item and toggle clicks that dispatches on `kind` over three
 * captured values. The values are cast inside `invoke` to the adapter, holder, model or view each
 * branch expects. Two secondary constructors build kinds 7 and 2 and reorder their parameters into
 * `first`, `second` and `third`, and kind 7 is served by the final `else` branch. Most branches
 * toggle an item's membership in a selection collection owned by the adapter, then update the
 * row's indicator and dependent buttons or listeners. The tag branch can also rebuild the owning
 * option dialog between a horizontal search layout and a wrapping grid.
 */
package app.ui.click

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.CompressResultAdapter
import app.action.PdfCompressModel
import app.merge.sort.MergeFileAdapter
import app.merge.sort.SelectionCheckJob
import app.view.util.MiscDispatcher
import app.scan.ScanHelpers
import app.ui.dispatch.NewFeaturesTag
import app.ui.tag.TagAdapter
import app.ui2.KeyboardShowRunnable
import app.ui2.OptionDialog
import app.usage.AnalyticsLogger
import com.airbnb.lottie.LottieAnimationView
import files.media.MediaFileModel
import kotlin.jvm.internal.Ref
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFileListAdapter
import zalrorio.scan.pdf.scanner.free.main.tools.share.DocumentListAdapter
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.view.SafeFlexboxLayoutManager
import zalrorio.scan.pdf.scanner.free.R

/**
 * `invoke` casts `first`, `second` and `third` per `kind`, so a wrong pairing fails only when the
 * click arrives.
 */
class ItemClickAction(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : Function1<Any?, Unit> {

    /**
     * Builds kind 7 with the animation view as `first`, the activity as `second` and the label as
     * `third`, matching the casts in the `else` branch.
     */
    constructor(
        searchLabel: View,
        lottieView: LottieAnimationView,
        activity: PDFReaderActivity
    ) : this(7, lottieView, activity, searchLabel)

    /**
     * Stores the ObjectRef holders themselves, so kind 2 reads whatever views they hold at click
     * time rather than at construction.
     */
    constructor(
        activity: ViewFileActivity,
        firstGroup: Ref.ObjectRef<*>,
        secondGroup: Ref.ObjectRef<*>,
        scrollView: HorizontalScrollView
    ) : this(2, firstGroup, secondGroup, scrollView)

    override fun invoke(p1: Any?): Unit {
        when (kind) {
            0 -> {
                val itemId = first as String
                val askFeedbackView = second as AskFeedbackView
                val askFeedbackContent = third as View

                // Kind 0 logs the close event with the item id. Removal failures are swallowed, so
                // a view already detached does not crash the click.
                MiscDispatcher.logNamedEvent("ask_close_", itemId, "log", "satisfy_ask")
                try {
                    askFeedbackView.parentLayout.removeView(askFeedbackContent)
                } catch (e: Exception) {
                }
            }
            1 -> {
                val holder = first as TagAdapter.TagViewHolder
                val position = holder.adapterPosition
                // Skips clicks on holders no longer bound to an adapter position, for example a
                // row being removed.
                if (position != RecyclerView.NO_POSITION) {
                    val tag = second as NewFeaturesTag
                    val newSelectState = !tag.isSelect
                    // The clicked tag is flipped first. The dialog's own tag with the same name
                    // then gets the same state and adjusts `selectedCount`: from 2, a select makes
                    // 3 and a deselect makes 1.
                    tag.isSelect = newSelectState
                    val adapter = third as TagAdapter
                    val tagListener = adapter.tagListener
                    if (tagListener != null) {
                        val selectedTagName = tag.tagName
                        val dialog = tagListener.owner as OptionDialog
                        val tagList = dialog.tags
                        val matchedTag = tagList.find { currentTag ->
                            currentTag.tagName == selectedTagName
                        }
                        if (matchedTag != null) {
                            if (!newSelectState) {
                                dialog.selectedCount--
                                matchedTag.isSelect = false
                            } else {
                                dialog.selectedCount++
                                matchedTag.isSelect = true
                            }
                        }

                        // The "New Feature" tag switches the dialog's layout: selecting it enters
                        // search mode with a horizontal list, and deselecting it returns to the
                        // wrapping grid.
                        if (selectedTagName == "New Feature") {
                            val dialogTags = dialog.tags
                            val dialogActivity = dialog.activity
                            val searchEdit = dialog.searchInput

                            if (newSelectState) {
                                searchEdit?.visibility = View.VISIBLE
                                val searchLayout = dialog.searchBar
                                searchLayout?.visibility = View.VISIBLE

                                if (searchEdit != null) {
                                    val shower = KeyboardShowRunnable(
                                        searchEdit,
                                        dialogActivity,
                                        0
                                    )
                                    // The keyboard request is posted to run 120 ms later instead
                                    // of running right away.
                                    searchEdit.postDelayed(shower, 120L)
                                }

                                val defaultBtnSpacer = dialog.defaultTitle
                                defaultBtnSpacer?.visibility = View.GONE

                                val sortButton = dialog.recentView
                                sortButton?.visibility = View.VISIBLE

                                val contentView = dialog.contentView
                                contentView?.let {
                                    val lp =
                                        it.layoutParams as ConstraintLayout.LayoutParams
                                    // Search mode uses `option_dialog_margin` for both sides,
                                    // while grid mode uses `option_dialog_margin_end` for the end
                                    // margin.
                                    lp.marginStart =
                                        dialog.context.resources.getDimensionPixelSize(R.dimen.option_dialog_margin)
                                    lp.marginEnd =
                                        dialog.context.resources.getDimensionPixelSize(R.dimen.option_dialog_margin)
                                    it.layoutParams = lp
                                }

                                // Each layout manager is created once on first need and reused on
                                // every later toggle.
                                if (dialog.linearManager == null) {
                                    dialog.linearManager =
                                        LinearLayoutManager(
                                            dialogActivity,
                                            RecyclerView.HORIZONTAL,
                                            false
                                        )
                                }
                                val linearLayoutManager = dialog.linearManager
                                if (linearLayoutManager != null) {
                                    contentView?.layoutManager = linearLayoutManager
                                    dialog.adapter?.let { currentAdapter ->
                                        val oldList = ArrayList<NewFeaturesTag>()

                                        fun addFirst() {
                                            // `first()` requires at least one tag; an empty list
                                            // throws here.
                                            if (!dialogTags.first().isSelect) {
                                                dialog.selectedCount++
                                                dialogTags.first().isSelect = true
                                            }
                                            oldList.add(dialogTags.first())
                                        }

                                        fun addSelected() {
                                            dialogTags.forEachIndexed { index, it ->
                                                if (index == 0 || index == dialogTags.lastIndex) return@forEachIndexed
                                                if (it.isSelect) {
                                                    oldList.add(it)
                                                }
                                            }
                                        }

                                        fun addUnSelected() {
                                            dialogTags.forEachIndexed { index, it ->
                                                if (index == dialogTags.lastIndex) return@forEachIndexed
                                                if (!it.isSelect) {
                                                    oldList.add(it)
                                                }
                                            }
                                        }

                                        // The first tag is forced selected before `addUnSelected`
                                        // runs, so it is never added twice.
                                        addFirst()
                                        addSelected()
                                        addUnSelected()

                                        currentAdapter.updateItems(oldList)
                                    }
                                }
                            } else {
                                searchEdit?.clearFocus()

                                if (searchEdit != null) {
                                    val windowToken = searchEdit.windowToken
                                    // Hiding the keyboard is wrapped so that a missing service or
                                    // token only prints a stack trace.
                                    runCatching {
                                        val imm = dialogActivity.getSystemService(
                                            Context.INPUT_METHOD_SERVICE
                                        ) as InputMethodManager
                                        imm.hideSoftInputFromWindow(
                                            windowToken,
                                            InputMethodManager.HIDE_NOT_ALWAYS
                                        )
                                    }.onFailure {
                                        it.printStackTrace()
                                    }
                                }

                                // Clears the query and hides the search-mode views before the
                                // default title is shown again.
                                searchEdit?.setText(null)
                                searchEdit?.visibility = View.GONE
                                dialog.searchBar?.visibility = View.GONE
                                dialog.recentView?.visibility = View.GONE

                                val defaultBtn = dialog.defaultTitle
                                defaultBtn?.visibility = View.VISIBLE

                                val contentView = dialog.contentView
                                contentView?.let {
                                    val lp =
                                        it.layoutParams as ConstraintLayout.LayoutParams
                                    lp.marginStart =
                                        dialog.context.resources.getDimensionPixelSize(R.dimen.option_dialog_margin)
                                    lp.marginEnd =
                                        dialog.context.resources.getDimensionPixelSize(R.dimen.option_dialog_margin_end)
                                    it.layoutParams = lp
                                }

                                if (dialog.flexManager == null) {
                                    dialog.flexManager =
                                        SafeFlexboxLayoutManager(
                                            dialogActivity
                                        ).apply {
                                            // Flexbox settings are row direction, wrapping lines
                                            // and items packed to the start.
                                            flexDirection = 0
                                            flexWrap = 1
                                            justifyContent = 0
                                        }
                                }
                                val flexboxLayoutManager = dialog.flexManager
                                if (flexboxLayoutManager != null) {
                                    dialogTags.size
                                    contentView?.layoutManager = flexboxLayoutManager
                                    // Grid mode shows a copy of the full tag list in its original
                                    // order, including the last tag left out in search mode.
                                    dialog.adapter?.updateItems(ArrayList(dialogTags))
                                }
                            }
                        }
                    }
                    // The clicked row is redrawn on every valid click, even when the adapter has
                    // no tag listener.
                    adapter.notifyItemChanged(position)
                }
            }
            2 -> {
                val selectedContainer = p1 as ViewGroup

                // Kind 2 marks the first held group selected and the second unselected, then
                // scrolls the strip back to its start.
                val firstGroup = (first as Ref.ObjectRef<*>).element as ViewGroup
                ViewFileActivity.setGroupSelected(
                    firstGroup,
                    true
                )

                val secondGroup = (second as Ref.ObjectRef<*>).element as ViewGroup
                ViewFileActivity.setGroupSelected(
                    secondGroup,
                    false
                )

                val scrollView = third as HorizontalScrollView
                scrollView.smoothScrollTo(0, 0)
            }
            3 -> {
                val model = second as PdfCompressModel
                val adapter = first as CompressResultAdapter
                val isCheck = adapter.items
                // Kind 3 toggles the model's membership in the adapter's selection list.
                if (isCheck.contains(model)) {
                    isCheck.remove(model)
                } else {
                    isCheck.add(model)
                }

                val holder = third as CompressResultAdapter.CompressFileHolder
                holder.selectedView.isSelected = isCheck.contains(model)

                val activity = adapter.activity
                // Open requires exactly one selection and action requires at least one. With 2
                // selected, open is disabled at 0.3 alpha and action is enabled at full alpha.
                activity.openButton?.isEnabled = isCheck.size == 1
                activity.openButton?.alpha = (if (isCheck.size == 1) 1.0f else 0.3f)

                activity.actionButton?.isEnabled = isCheck.isNotEmpty()
                activity.actionButton?.alpha = (if (isCheck.isNotEmpty()) 1.0f else 0.3f)
            }
            4 -> {
                val fileAdapter = first as ImportFileListAdapter
                val listener = fileAdapter.listener
                val viewHolder = second as ImportFileListAdapter.ItemViewHolder
                val position = viewHolder.adapterPosition
                val navigation = third as MediaFileModel
                // Kind 4 passes the row's file model straight to the adapter listener.
                listener.onItemClicked(navigation)
            }
            5 -> {
                val adapter = first as MergeFileAdapter
                val isSelected = adapter.selectedFiles
                val selectedFile = second as MediaFileModel

                // Deselecting is handled here at once. Selecting is handed to a SelectionCheckJob
                // launched as a coroutine, which receives the adapter, file and holder, so this
                // branch changes nothing when a file is selected.
                if (isSelected.contains(selectedFile)) {
                    // The stored password is cleared on deselection, so the file carries no
                    // password after it is deselected.
                    selectedFile.pwd = ""
                    isSelected.remove(selectedFile)
                    val viewHolder = third as MergeFileAdapter.FileViewHolder
                    viewHolder.selectedCheck.isSelected = isSelected.contains(selectedFile)
                    adapter.selectionListener()
                } else {
                    val job = SelectionCheckJob(
                        adapter,
                        selectedFile,
                        third as MergeFileAdapter.FileViewHolder
                    )
                    ScanHelpers.launchCoroutine(adapter.context, null, { job.run() }, 3)
                }
            }
            6 -> {
                val adapter = first as DocumentListAdapter
                val isSelected = adapter.selectedDocuments
                val document = second as AiDocument

                // Kind 6 toggles document membership, syncs the row indicator and notifies the
                // listener on every click.
                if (isSelected.contains(document)) {
                    isSelected.remove(document)
                } else {
                    isSelected.add(document)
                }

                val viewHolder = third as DocumentListAdapter.DocumentViewHolder
                viewHolder.selectedIndicator.isSelected = isSelected.contains(document)
                adapter.selectionListener.onSelectionChanged()
            }
            else -> {
                // Kind 7 expects a Boolean. True starts and shows the animation and makes the
                // label INVISIBLE, keeping its layout space. False cancels and removes the
                // animation, restores the label and refreshes the logger for the reader activity.
                val isShow = p1 as Boolean

                val lottieView = first as LottieAnimationView
                val searchLabel = third as View
                if (isShow) {
                    lottieView.playAnimation()
                    lottieView.visibility = View.VISIBLE
                    searchLabel.visibility = View.INVISIBLE
                } else {
                    lottieView.cancelAnimation()
                    lottieView.visibility = View.GONE
                    searchLabel.visibility = View.VISIBLE

                    val readerView = second as PDFReaderActivity
                    AnalyticsLogger.refresh(readerView)
                }
            }
        }
    }
}
