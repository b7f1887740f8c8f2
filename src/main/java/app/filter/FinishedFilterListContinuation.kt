/*
 * Serves as the continuation frame for the suspend function finishedFilterListProcess. Its fields
 * keep that function's locals (activity, lists, iterator, current file, flag and index) while it
 * is suspended. On resume, invokeSuspend stores the result, marks label and calls the function
 * again with this object, so it can continue from its saved state. The suppressions allow the
 * internal ContinuationImpl base and the unchecked cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.filter

import ai.folder.AiFile
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import zalrorio.scan.pdf.scanner.free.logic.filter.BaseFilterActivity

internal class FinishedFilterListContinuation(
	public val adapter: BaseFilterActivity,
	completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
	public var spilledActivity: BaseFilterActivity? = null

	public var spilledList: ArrayList<*>? = null

	public var resultList: ArrayList<*>? = null

	public var spilledIterator: Iterator<*>? = null

	public var spilledFile: AiFile? = null

	public var spilledFlag: Boolean = false

	public var spilledIndex: Int = 0

	public var resultData: Any? = null

	public var label: Int = 0

	public override fun invokeSuspend(result: Result<Any?>): Any? {
		this.resultData = result
		// The high bit of label tells the resumed function that this is a resumption, not a fresh
		// call, so it reads its saved state from this frame.
		this.label = this.label or Int.MIN_VALUE
		// Resume the suspend function with this object as its continuation
		val process = BaseFilterActivity::finishedFilterListProcess as (BaseFilterActivity, Boolean, Continuation<Any?>) -> Any?
		return process(adapter, false, this)
	}
}
