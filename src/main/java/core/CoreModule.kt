package core

import inject.LazyInstance

/**
 * A core component: its state and store, and two lazily created helpers.
 */
class CoreModule(
    val state: CoreState,
    val firstHelper: LazyInstance,
    val store: CoreStore,
    val secondHelper: LazyInstance,
)
