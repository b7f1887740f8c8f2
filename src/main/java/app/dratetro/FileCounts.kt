package app.dratetro

import java.util.concurrent.atomic.AtomicBoolean
import taskstate.TaskState

/** The PDF to Word conversion's shared flag, the callback its screen implements, and its result. */
object FileCounts {
    /** Set while work that a finished conversion must wait for is still running. */
    val pending = AtomicBoolean(false)

    /** A job whose state is set from outside: 3 when it cannot start for want of free memory. */
    interface StateTask {
        fun setState(state: Int)
    }

    /**
     * What the screen running a conversion is told. [update] takes [TaskState]'s codes (2 failed,
     * 4 done).
     */
    interface ConvertCallback : StateTask, TaskState.Listener {
        /** The conversion stopped: 5 no space left on the device. */
        fun onError(code: Int)

        /** How far the whole run is, in percent: unpacking 0..30, converting 30..100. */
        fun onProgress(percent: Int)

        /** A conversion still running is being stopped; [waited] counts the passes so far. */
        fun onWaitStop(waited: Int)

        /** No other conversion runs: this one starts unpacking the converter. */
        fun onUnpackStart()

        /** The converter has started on the file. */
        fun onConvertStart()

        /** The .docx was saved at [path]. */
        fun onSaved(path: String)
    }

    /** What the converter gives: the .docx it wrote, or why it failed. */
    sealed class ConvertResult {
        class Success(val path: String) : ConvertResult()
        class Error(val message: String) : ConvertResult()
    }
}
