package app.ui.dispatch

import io.flutter.embedding.android.c_2

/** A key event sent to the embedded module, waiting for its reply: [callback] hears if it was handled. */
class KeyEventReplyHolder(val callback: c_2.b.a_2)
