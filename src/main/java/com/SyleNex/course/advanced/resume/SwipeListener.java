package com.SyleNex.course.advanced.resume;

/**
 * Implemented by the screen that pages through a resume: its pages call it to lock paging while
 * they are zoomed (false) and to unlock it again (true).
 */
public interface SwipeListener {
    void swipeState(boolean enable);
}
