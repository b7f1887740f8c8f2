package zalrorio.scan.pdf.scanner.free.logic.removebg

/** A background-removal job ([RemoveBgProcessor]) as the deferred actions name it: its request id and its result. */
interface BgRemoveTask {
    val id: String

    /** What a finished job hands its listener ([RemoveBgProcessor.RemoveBgResult]). */
    interface Result
}
