/*
 * Event holding one int progress value, which is fixed at construction and delivered through
 * onProgressChangedEvent.
 */
package com.prinorix.mo.x5.event;

public class ProgressChanged {
    private int newProgress;
    public ProgressChanged(int newProgress){
        this.newProgress=newProgress;
    }

    public int getNewProgress() {
        return newProgress;
    }
}
