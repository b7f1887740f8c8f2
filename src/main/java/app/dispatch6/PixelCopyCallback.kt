/*
 * Forwards the finished pixel copy's result code, together with the stored reference and owner, to
 * Qa.a.
 */
package app.dispatch6

import android.view.PixelCopy

import com.inmobi.media.Qa

import kotlin.jvm.internal.Ref

class PixelCopyCallback(@JvmField val resultRef: Ref.ObjectRef<*>, @JvmField val owner: Qa) : PixelCopy.OnPixelCopyFinishedListener {

    override fun onPixelCopyFinished(copyResult: Int) {
        Qa.a(resultRef, owner, copyResult)
    }
}
