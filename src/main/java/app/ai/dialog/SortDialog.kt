/*
 * Shows a bottom sheet for choosing how items are sorted: by modified date, file name or creation
 * date, and in which direction. initData loads the current field and order from AppSettings into
 * two lateinit fields. bindViews looks up five clickable rows, their radio icons and two labels,
 * attaches listeners, then calls updateSortIcons to draw the stored choice. updateSortIcons
 * derives every icon and both order labels from those two values alone, so it can be rerun
 * whenever either changes. Factory.create builds the dialog and shows it in one step.
 */
package app.ai.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.anim.DialogClickListener
import app.anim.TaggedClickListener
import app.dialog2.BaseActivity
import app.enums.SortField
import app.enums.SortOrder2
import app.filedata.AppSettings
import app.fragment.CheckAllRunnable
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import app.ui.dispatch.DialogActionListener
import app.ui2.ClickListener
import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.main.MainActivity

class SortDialog(
    val activity: BaseActivity,
    val listener: SortChangeListener
) : BaseAppBottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme) {

    /**
     * Both lateinit values must be assigned, as initData does, before updateSortIcons reads them;
     * reading either one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var currentSelectedSortContentType: SortField
    lateinit var currentSelectedSortOrderType: SortOrder2

    /**
     * Rows A to C choose the sort field and rows A and B the order. The matching icon fields mark
     * which row is chosen, and labelA and labelB name the two order rows.
     */
    var sortRowA: View? = null
    var sortRowB: View? = null
    var sortRowC: View? = null
    var orderRowA: View? = null
    var orderRowB: View? = null
    var fieldIconA: ImageView? = null
    var fieldIconB: ImageView? = null
    var fieldIconC: ImageView? = null
    var orderIconA: ImageView? = null
    var orderIconB: ImageView? = null
    var labelA: TextView? = null
    var labelB: TextView? = null

    companion object {
        const val INITIAL_VALUE = 0
    }

    object Factory {
        fun create(
            activity: BaseActivity,
            listener: SortChangeListener
        ): SortDialog {
            // showDialog is called inside apply, so the dialog has already been asked to show by
            // the time it is returned.
            return SortDialog(activity, listener).apply { showDialog() }
        }
    }

    interface SortChangeListener {

        fun onSortChanged()
    }

    override fun getLayoutId() = R.layout.dialog_sort

    override fun initData() {
        // Both values are read from AppSettings.getInstance(context) when initData runs; later
        // changes made elsewhere are not picked up until initData runs again.
        currentSelectedSortContentType = AppSettings.getInstance(context).getSortField()
        currentSelectedSortOrderType = AppSettings.getInstance(context).getSortOrder()

        // The show event is logged only when the hosting activity is a MainActivity.
        if (activity is MainActivity) {
            AnalyticsTracker.logAction("sort", "sort_show")
        }
    }

    override fun bindViews() {
        sortRowA = findViewById(R.id.sort_row_a_backgroundView)
        sortRowB = findViewById(R.id.sort_row_b_backgroundView)
        sortRowC = findViewById(R.id.sort_row_c_backgroundView)

        orderRowA = findViewById(R.id.order_row_a_backgroundView)
        orderRowB = findViewById(R.id.order_row_b_backgroundView)

        fieldIconA = findViewById(R.id.field_a_iconView)
        fieldIconB = findViewById(R.id.field_b_iconView)
        fieldIconC = findViewById(R.id.field_c_iconView)

        orderIconA = findViewById(R.id.order_a_iconView)
        orderIconB = findViewById(R.id.order_b_iconView)

        labelA = findViewById(R.id.a_textView)
        labelB = findViewById(R.id.b_textView)

        sortRowA?.setOnClickListener(ClickDispatcher(this, 3))

        sortRowB?.setOnClickListener(ClickDispatcher2(this, 6))

        sortRowC?.setOnClickListener(CheckAllRunnable(this, 7))

        orderRowA?.setOnClickListener(DialogActionListener(this, 6))

        orderRowB?.setOnClickListener(ClickListener(this, 7))

        findViewById<View>(R.id.iv_close)?.setOnClickListener(TaggedClickListener(this, 10))

        findViewById<View>(R.id.done_button)?.setOnClickListener(DialogClickListener(this, 8))

        // Called after every lookup and listener is in place, so the icons and labels show the
        // loaded settings when the sheet first appears.
        updateSortIcons()
    }

    fun updateSortIcons() {
        // The field icons act as one radio group: exactly one of A, B and C gets the selected
        // drawable. For example, CREATION_DATE marks C and clears A and B.
        when (currentSelectedSortContentType) {
            SortField.MODIFIED_DATE -> {
                fieldIconA?.setImageResource(R.drawable.ic_sort_radio_selected)
                fieldIconB?.setImageResource(R.drawable.ic_sort_radio_unselected)
                fieldIconC?.setImageResource(R.drawable.ic_sort_radio_unselected)
            }
            SortField.FILE_NAME -> {
                fieldIconA?.setImageResource(R.drawable.ic_sort_radio_unselected)
                fieldIconB?.setImageResource(R.drawable.ic_sort_radio_selected)
                fieldIconC?.setImageResource(R.drawable.ic_sort_radio_unselected)
            }
            SortField.CREATION_DATE -> {
                fieldIconA?.setImageResource(R.drawable.ic_sort_radio_unselected)
                fieldIconB?.setImageResource(R.drawable.ic_sort_radio_unselected)
                fieldIconC?.setImageResource(R.drawable.ic_sort_radio_selected)
            }
        }

        // Labels are rewritten on every call, so the same two order rows carry
        // ascending/descending wording for FILE_NAME and oldest/newest wording for the two dates.
        if (currentSelectedSortContentType == SortField.FILE_NAME) {
            labelA?.text = context.getString(R.string.ascending_text)
            labelB?.text = context.getString(R.string.descending_text)

            // In this branch row A means ASCENDING and row B means DESCENDING.
            when (currentSelectedSortOrderType) {
                SortOrder2.ASCENDING -> {
                    orderIconA?.setImageResource(R.drawable.ic_sort_radio_selected)
                    orderIconB?.setImageResource(R.drawable.ic_sort_radio_unselected)
                }
                SortOrder2.DESCENDING -> {
                    orderIconA?.setImageResource(R.drawable.ic_sort_radio_unselected)
                    orderIconB?.setImageResource(R.drawable.ic_sort_radio_selected)
                }
            }
        } else {
            labelA?.text = context.getString(R.string.oldest_first)
            labelB?.text = context.getString(R.string.newest_first)

            // For the two date fields the icon mapping is swapped relative to FILE_NAME: ASCENDING
            // selects row B, labelled newest_first, and DESCENDING selects row A, labelled
            // oldest_first.
            when (currentSelectedSortOrderType) {
                SortOrder2.ASCENDING -> {
                    orderIconA?.setImageResource(R.drawable.ic_sort_radio_unselected)
                    orderIconB?.setImageResource(R.drawable.ic_sort_radio_selected)
                }
                SortOrder2.DESCENDING -> {
                    orderIconA?.setImageResource(R.drawable.ic_sort_radio_selected)
                    orderIconB?.setImageResource(R.drawable.ic_sort_radio_unselected)
                }
            }
        }
    }
}
