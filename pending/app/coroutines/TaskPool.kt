/*
 * Subclasses SizedPool and keeps one shared DEFAULT pool of size 10.
 */
package app.coroutines

import pool.SizedPool

class TaskPool(size: Int) : SizedPool(size) {
    companion object {
        val DEFAULT = TaskPool(size = 10)
    }
}
