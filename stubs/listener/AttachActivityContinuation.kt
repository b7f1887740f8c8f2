// Stands for media3's internal reuse verdict that comes with a format change (handed on by a
// listener's dispatcher); nothing in the app creates it.
package listener

/** The reuse verdict that comes with a format change; it carries nothing here. */
class AttachActivityContinuation
