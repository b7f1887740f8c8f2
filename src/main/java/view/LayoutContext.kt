package view

/**
 * The state a page layout runs with: the view type (1 is the alternate numbering view), the
 * document grid step (0 for none) and the layouter's cursor state.
 */
open class LayoutContext {
    @JvmField var viewType = 0
    @JvmField var gridStep = 0f
    @JvmField var state = 0
}
