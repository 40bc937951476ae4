/*
 * Callbacks that XEventBus invokes on every registered listener, with one method for each event
 * type it dispatches.
 */
package com.prinorix.mo.x5.event;

public interface EventListener {
    public void onWebTitleEvent(WebTitle webTitle);
    public void onPageStartedEvent(PageStarted pageStarted);
    public void onPageFinishedEvent(PageFinished pageFinished);
    public void onProgressChangedEvent(ProgressChanged progressChanged);
    public void onScrollChangedEvent(ScrollChanged scrollChanged);
}
