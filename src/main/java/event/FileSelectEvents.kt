package event

import kotlinx.coroutines.flow.MutableStateFlow

/** The file pickers' shared state: [selectPageOpened] turns true once a picker page opens. */
object FileSelectEvents {
    val selectPageOpened = MutableStateFlow(false)
}
