/*
 * Lazily walks a file tree depth first, yielding each file and directory reachable from root.
 * WalkIterator keeps a stack of nodes, one per directory being walked, and each node hands out its
 * entries one at a time. computeNext either descends into a new directory node or yields the entry
 * it got. Because order is always BOTTOM_UP, createNode builds BottomUpDirNode, so children come
 * before their parent.
 */
package app.filetree

import kotlin.NoWhenBranchMatchedException
import kotlin.io.FileWalkDirection as FileWalkOrder
import java.io.File
import java.util.ArrayDeque

class FileTreeWalk : Sequence<File> {
    val root: File
    val order: FileWalkOrder

    constructor(root: File) {
        this.root = root
        this.order = FileWalkOrder.BOTTOM_UP
    }

    override fun iterator(): Iterator<File> {
        return WalkIterator()
    }

    abstract class FileNode(val file: File) {
        abstract fun nextFile(): File?
    }

    abstract class DirNode(rootDir: File) : FileNode(rootDir)

    inner class WalkIterator : AbstractIterator<File>() {
        /**
         * The head of the deque is the deepest open directory, and push, peek and pop all work at
         * the head.
         */
        val stack = ArrayDeque<FileNode>()

        init {
            if (this@FileTreeWalk.root.isDirectory()) {
                stack.push(this.createNode(root))
            } else if (root.isFile()) {
                val f = root
                this.stack.push(SingleFileNode(f))
            } else {
                // A root that is neither a file nor a directory, such as a missing path, yields an
                // empty sequence.
                this.done()
            }
        }

        override fun computeNext() {
            var top: FileNode
            var next: File?
            while (true) {
                top = this.stack.peek() ?: break
                next = top.nextFile()
                if (next != null) {
                    // Descend into directories other than the node's own root.
                    if (!next.isFile() && !next.equals(top.file)) {
                        // Example with root A holding file f and directory B that holds g: A
                        // yields f, then B is pushed, B yields g and then itself and is popped,
                        // and A finally yields itself, giving f, g, B, A.
                        stack.push(this.createNode(next))
                        continue
                    }
                    // This is reached for regular files and for a directory node's own root, which
                    // equals top.file and is not pushed again; without that check the same
                    // directory would be pushed repeatedly.
                    this.setNext(next)
                    return
                }
                // A node that returns null is exhausted, so it is popped and the parent node
                // resumes from its childIndex.
                this.stack.pop()
            }
            this.done()
        }

        fun createNode(f: File): DirNode {
            val node: DirNode
            // Ordinals follow kotlin.io.FileWalkDirection, where 0 is TOP_DOWN and 1 is BOTTOM_UP.
            when (order.ordinal) {
                0 -> node = ListedDirNode(f)
                1 -> node = BottomUpDirNode(f)
                else -> throw NoWhenBranchMatchedException()
            }

            return node
        }

        // Returns the directory itself first, then its children.
        inner class ListedDirNode(rootDir: File) : DirNode(rootDir) {
            var rootVisited: Boolean = false
            var children: Array<File>? = null
            var childIndex = 0

            override fun nextFile(): File? {
                if (!this.rootVisited) {
                    this.rootVisited = true
                    return this.file
                }
                if (this.children != null && this.childIndex >= this.children!!.size) {
                    return null
                }
                // Listing happens on the second call, and a null or empty listing ends the node
                // right after it has returned its own directory.
                if (this.children == null) {
                    this.children = this.file.listFiles()
                    if (this.children == null || this.children!!.isEmpty()) {
                        return null
                    }
                }
                return this.children!![this.childIndex++]
            }
        }

        inner class SingleFileNode(file: File) : FileNode(file) {
            var visited: Boolean = false

            override fun nextFile(): File? {
                if (this.visited) {
                    return null
                } else {
                    this.visited = true
                    return this.file
                }
            }
        }

        // Returns the children first, then the directory itself.
        inner class BottomUpDirNode(rootDir: File) : DirNode(rootDir) {
            var rootVisited: Boolean = false
            var children: Array<File>? = null
            var childIndex = 0
            var failed: Boolean = false

            override fun nextFile(): File? {
                // failed keeps a null listFiles result, such as one from an unreadable directory,
                // from being retried on every call; the node then yields only its own directory.
                if (!this.failed && this.children == null) {
                    this.children = this.file.listFiles()
                    if (this.children == null) {
                        this.failed = true
                    }
                }
                val list = this.children
                if (list != null && this.childIndex < list.size) {
                    return list[this.childIndex++]
                }
                if (!this.rootVisited) {
                    this.rootVisited = true
                    return this.file
                }
                return null
            }
        }
    }
}
