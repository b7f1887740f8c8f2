/*
 * Declares TaskList as an n specialised to Task2, with no members of its own.
 */
package app.coroutines

import hc.n

class TaskList : n<Task2>()
