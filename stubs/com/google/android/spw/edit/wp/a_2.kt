// A stand-in for an engine channel handler under its obfuscated name; see app/replies/ReplyHandler.kt.
package com.google.android.spw.edit.wp

typealias a_2 = app.replies.ReplyHandler
