package pathprovider

/** The answer sent back for a failed call: the error's class, message and details. */
object ErrorWrapper {
    @JvmStatic
    fun wrap(e: Throwable): ArrayList<Any?> =
        arrayListOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${android.util.Log.getStackTraceString(e)}")
}
