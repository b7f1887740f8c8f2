/*
 * Handles three click kinds chosen by `type`: sharing a file from the files list, closing the
 * default-reader clear screen and logging which route the device offers, and toggling a file in
 * the share adapter's checked set. Each branch casts the stored values to its own kinds, so values
 * of the wrong kind throw ClassCastException on click.
 */
package app.files.adapter

import app.analytics.AnalyticsTracker
import app.defaultreader.RomUtils
import app.presenter.ProgressViewHolder
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFFileAdapter as ShareFileAdapter
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderClearActivity

// `type` selects which click handler runs; the other values are what that handler works on.
class ShareClickListener(
    val type: Int, val owner: Any?, val first: Any?, val second: Any?
) : (Any?) -> Unit {

    /**
     * Fixes type 2 and stores the holder as `first` and the file as `second`, matching the casts
     * in the last branch.
     */
    constructor(
        file: MediaFileModel, holder: ProgressViewHolder, adapter: ShareFileAdapter
    ) : this(2, adapter, holder, file)

    override fun invoke(it: Any?) {
        when (type) {
            0 -> {
                AnalyticsTracker.logAction(
                    "share", "share_click_from_allfiles"
                )
                val adapter = owner as FilesAdapter
                val holder = first as FilesAdapter.FileViewHolder
                holder.adapterPosition
                val file = second as MediaFileModel
                adapter.fragment.shareFile(file)
            }

            1 -> {
                val activity = owner as DefaultReaderClearActivity
                // The activity is finished first; the logging that follows only uses RomUtils
                // checks and the two strings.
                activity.finish()

                // The priority is: "set" where the vendor lets a default be set, then "clear" on a
                // "xiaomi" manufacturer (any case), then "open" or "other" depending on whether the
                // vendor needs the settings page.
                val way = if (RomUtils.isDefaultSettingPossible()) {
                    "set"
                } else {
                    if ("xiaomi".equals(
                            RomUtils.manufacturer, ignoreCase = true
                        )
                    ) {
                        "clear"
                    } else {
                        if (RomUtils.isOpenSettingsNeeded()) "open" else "other"
                    }
                }
                // For example, with "home" and "btn" on a "Xiaomi" device where a default cannot
                // be set, the event is "default_reader_clear_second_click_home_btn_clear"; a null
                // string appears as "null".
                val method = "default_reader_clear_second_click_${first as String?}_${second as String?}_$way"
                AnalyticsTracker.logAction(
                    "default_reader_clear", method
                )
            }

            else -> {
                val adapter = owner as ShareFileAdapter
                val file = second as MediaFileModel
                // Tapping toggles the file's membership; the icon is then set from membership, and
                // no notification is sent when the listener is null.
                if (adapter.checkedFiles.contains(file)) {
                    adapter.checkedFiles.remove(file)
                } else {
                    adapter.checkedFiles.add(file)
                }
                val holder = first as ProgressViewHolder
                holder.checkIcon.isSelected = adapter.checkedFiles.contains(file)
                adapter.selectionListener?.onSelectionChanged()
            }
        }
    }
}
