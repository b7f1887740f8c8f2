package util

import common.UniqueTime

/**
 * The last modification time handed out to a saved file, under the name the save helpers use.
 */
object TimeUtil {
    var lastTimestamp: Long
        get() = UniqueTime.last
        set(value) {
            UniqueTime.last = value
        }
}
