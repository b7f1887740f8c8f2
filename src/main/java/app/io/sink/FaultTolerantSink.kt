package app.io.sink

import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

// After the first IOException further writes are skipped; errors go to onError instead of being thrown
class FaultTolerantSink(
    delegate: Sink,
    private val onError: (IOException) -> Unit
) : ForwardingSink(delegate) {

    private var failed = false

    override fun write(source: Buffer, byteCount: Long) {
        if (failed) {
            // The Sink contract has write consume byteCount bytes from source, so they are
            // discarded even though nothing is written.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            // Set before onError, so onError runs at most once per sink and later writes and
            // flushes never reach the delegate.
            failed = true
            onError(e)
        }
    }

    override fun flush() {
        if (failed) return

        try {
            super.flush()
        } catch (e: IOException) {
            failed = true
            onError(e)
        }
    }

    override fun close() {
        if (failed) {
            try {
                super.close()
            } catch (e: IOException) {
            }
            return
        }
        try {
            super.close()
        } catch (e: IOException) {
            failed = true
            onError(e)
        }
    }
}
