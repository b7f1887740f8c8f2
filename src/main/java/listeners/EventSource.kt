package listeners

/** Something that raises events; an [Event] is one of them, handed on to a dispatcher. */
class EventSource {
    /** One event raised by a source. */
    class Event
}
