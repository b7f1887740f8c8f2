/*
 * Title cases for BottomSheetDialogs: none, one count, or several numbers.
 */
package app.sheet

sealed class FilterRemoveTip() {
    object NoneTip : FilterRemoveTip()
    class SingleTip(val count: Int) : FilterRemoveTip()
    class MultipleTip(vararg val numbersInx: Int) : FilterRemoveTip()
}
