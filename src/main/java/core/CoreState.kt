package core

/**
 * The state part of a core component.
 */
interface CoreState
