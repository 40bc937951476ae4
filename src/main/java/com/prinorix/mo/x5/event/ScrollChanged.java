/*
 * Event value holding a vertical scroll offset y; there is no setter, so y keeps its constructed
 * value.
 */
package com.prinorix.mo.x5.event;

/**
 * Carries the page's vertical scroll position. Posting it calls onScrollChangedEvent on every
 * registered listener.
 */
public class ScrollChanged {
    private int y;

    public ScrollChanged(int y) {
        this.y = y;
    }

    public int getY() {
        return y;
    }
}
