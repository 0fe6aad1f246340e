package com.android.inputmethod.event;

/**
 * One input event of the keyboard: the code point that a key press gives, and the event that
 * follows it, if any.
 */
public class Event {
    public final int mCodePoint;
    public final int mKeyCode;
    /**
     * Null when no event follows.
     */
    public final Event mNextEvent;
    private final boolean mIsKeyRepeat;

    /**
     * Private, so events come only from the factory below, which checks nothing.
     */
    private Event(int codePoint, int keyCode, Event next, boolean isKeyRepeat) {
        mCodePoint = codePoint;
        mKeyCode = keyCode;
        mNextEvent = next;
        mIsKeyRepeat = isKeyRepeat;
    }

    public static Event createHardwareKeypressEvent(int codePoint, int keyCode, Event next,
            boolean isKeyRepeat) {
        return new Event(codePoint, keyCode, next, isKeyRepeat);
    }

    public boolean isKeyRepeat() {
        return mIsKeyRepeat;
    }
}
