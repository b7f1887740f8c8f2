package app.textedit

/**
 * A callback for an engine call whose answer nobody needs (the session info, a splash ad that is
 * not shown): the answer is dropped. [kind] only tells the calls apart.
 */
class VoidAction(private val kind: Int) : (Any?) -> Unit {
    override fun invoke(answer: Any?) {}
}
