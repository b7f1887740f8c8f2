package events

import android.os.Bundle

/**
 * Takes the analytics events the measurement listeners pass on: [type] says what [bundle]
 * carries (2 a filtered event, 3 an event with its name, time and params).
 */
fun interface EventSink {
    fun send(type: Int, bundle: Bundle)
}
