/*
 * Debug logging that does nothing until enabled is set. Messages are written at error level under
 * one tag, prefixed with the calling method, file and line, and text over 1000 characters is split
 * into 1000-character chunks.
 */
package log

import android.util.Log

object BetaLog {
	var enabled:Boolean=false

	/**
	 * The Throwable is created inside log, so stackTrace[1] is the frame that called log.
	 */
	fun callerInfo(message:String,t:Throwable) =
		"${t.stackTrace[1].methodName}(${t.stackTrace[1].fileName}:" +
				"${t.stackTrace[1].lineNumber})$message"

	fun log(message:String) {
		if(!enabled)
			return

		if (message.length > 1000){
			for (a in 1..100) {
				if (a*1000 > message.length){
					// last, shorter chunk
					val throwable=Throwable()
					val msg = message.substring((a - 1)*1000,message.length)
					Log.e("BetaTag", callerInfo(msg,throwable))
					break
				}
				val throwable=Throwable()
				val msg = message.substring((a - 1)*1000, a*1000)
				Log.e("BetaTag", callerInfo(msg,throwable))
			}

		}else {
			Log.e("BetaTag", callerInfo(message,Throwable()))
		}
	}
}
