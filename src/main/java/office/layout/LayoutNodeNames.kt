package office.layout

import view.LayoutNode

// The layout code of this package names the members of view.LayoutNode by other names; these
// join them to the fields and methods that hold them.

/** The view's width. */
var LayoutNode.layoutWidth: Int
    get() = width
    set(value) { width = value }

/** The view's height. */
var LayoutNode.layoutHeight: Int
    get() = height
    set(value) { height = value }

/** The previous sibling, or null for a first child. */
val LayoutNode.prevView: LayoutNode?
    get() = previous

/** The width for axis 0, else the height. */
fun LayoutNode.getLayoutSpan(axis: Byte): Int = getSize(axis)

/** The next sibling, or null for a last child. */
fun LayoutNode.getNextView(): LayoutNode? = nextSibling

/** Appends child as the last child. */
fun LayoutNode.appendChild(child: LayoutNode) = addChild(child)

/** Sets the view's width. */
fun LayoutNode.setWidth(value: Int) {
    width = value
}
