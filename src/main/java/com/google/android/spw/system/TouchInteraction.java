package com.google.android.spw.system;

/**
 * Who takes the touches on a reader's pages: in mode 0 the page list scrolls, zooms and selects;
 * any other mode is a tool of the reader (a pen, a shape) that takes them instead.
 */
public class TouchInteraction {
    /** The interaction's current state. */
    public static class State {
        public int mode;
    }

    private final State state = new State();

    public State getState() {
        return state;
    }
}
