package core

/**
 * The store part of a core component.
 */
interface CoreStore
