package model

/**
 * The kind of a recorded signature path step, stored as its value.
 */
enum class SignPathType(val value: Int) {
    MoveTo(0),
    LineTo(1),
    QuadTo(2),
}
