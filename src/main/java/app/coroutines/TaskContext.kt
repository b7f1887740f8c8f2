/*
 * Holds the int mode that WorkQueue reads, where 1 marks a blocking task.
 */
package app.coroutines

class TaskContext(val mode: Int)
