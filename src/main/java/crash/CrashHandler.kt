/*
 * Sends uncaught exceptions down one of two paths. An UnsatisfiedLinkError is logged and passed to
 * every registered listener, and the process is not ended here. Any other throwable goes to the
 * previous default handler, or ends the process with status 1 when there is none. If this routing
 * throws an Exception, that is logged and the original throwable takes the default path.
 */
package crash

import app.bridge2.ErrorLogger
import kotlin.system.exitProcess

class CrashHandler:Thread.UncaughtExceptionHandler{
    val listeners=ArrayList<CrashListener>()
    /**
     * Read once at construction, so building this before installing it as the default keeps it
     * from capturing itself.
     */
    val defaultHandler=Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val defaultHandler=defaultHandler

        try{
            if(ex is UnsatisfiedLinkError){
                // native library errors go to the listeners, not to the default handler
                ErrorLogger.logError("ufleijt",ex)
                for(listener in listeners)
                    listener.onCrash()
            }else{
                if(defaultHandler==null)
                    exitProcess(1)
                else{
                    defaultHandler.uncaughtException(thread, ex)
                }
            }
        }catch (ee: Exception){
            ErrorLogger.logError("unotaece",ee)
            if(defaultHandler==null)
                exitProcess(1)
            else{
                defaultHandler.uncaughtException(thread, ex)
            }
        }
    }


}
