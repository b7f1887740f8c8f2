/*
 * Works as a two-mode function: mode 0 orders ShareAppInfo entries by their place in a priority
 * list, and any other mode searches text for the first of a set of chars.
 */
package app.share

import app.share.ShareAppInfo

class SharePriorityComparator(
    private val data: Any,
    private val sortMode: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        if (sortMode == 0) {
            return run {
                val score1 = first as ShareAppInfo
                val score2 = second as ShareAppInfo
                val shareList = data as ArrayList<ShareAppInfo>
                val index1 = getIndex(score1, shareList)
                val index2 = getIndex(score2, shareList)
                // Both indices are non-negative, so the subtraction cannot overflow. For the list
                // [A, B], B compares after A by 1 - 0 = 1, and unlisted apps all get Int.MAX_VALUE
                // and sort last.
                index1 - index2
            }
        } else {
            val shift = 1
            val i = (first as CharSequence).indexOfAny(data as CharArray, second as Int, false)
            // The search starts at index second and is case-sensitive. A hit gives Pair(index, 1)
            // and a miss gives null.
            return if (i >= 0) Pair(i, shift) else null
        }
    }

    fun getIndex(
            score: ShareAppInfo,
            shareList: ArrayList<ShareAppInfo>
    ): Int {
        var _index = Int.MAX_VALUE
        shareList.forEachIndexed { index, shareAppInfo ->
            if (shareAppInfo.packageName == score.packageName && (shareAppInfo.className.isEmpty() || shareAppInfo.className == score.className) && index < _index)
                _index = index
        }
        return _index
    }
}
