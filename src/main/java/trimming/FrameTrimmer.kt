package trimming

import trace.StackTrimmer

/**
 * Keeps at most [maxFrames] frames of a stack trace: the first half and the last half, dropping
 * the middle.
 */
class FrameTrimmer(private val maxFrames: Int) : StackTrimmer {
    override fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= maxFrames) return elements
        val head = maxFrames / 2
        val tail = maxFrames - head
        return elements.copyOfRange(0, head) + elements.copyOfRange(elements.size - tail, elements.size)
    }
}
