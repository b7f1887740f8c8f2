package app.ocr2

import java.util.concurrent.TimeUnit
import app.upload.w_2

object HttpClients {
    @JvmField
    val client = w_2(w_2.a_2().apply {
        // All three builder settings use two minutes.
        a(2, TimeUnit.MINUTES)
        b(2, TimeUnit.MINUTES)
        c(2, TimeUnit.MINUTES)
    })
}
