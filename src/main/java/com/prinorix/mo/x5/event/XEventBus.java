/*
 * Dispatches each posted event synchronously to the registered EventListener objects, choosing the
 * callback by the event's runtime type. Registrations live in a static list, so every instance
 * that getDefault returns shares them.
 */
package com.prinorix.mo.x5.event;

import java.util.ArrayList;
import java.util.List;

public class XEventBus {
    static XEventBus mXEventBus;
    /**
     * Each registration appends, so a listener registered twice receives every event twice, and
     * unregister removes one occurrence.
     */
    static List<EventListener> mListeners=new ArrayList<>();
    private XEventBus(){

    }
    public static XEventBus getDefault(){
        return mXEventBus==null?new XEventBus():mXEventBus;
    }
    public void register(EventListener listener){
        mListeners.add(listener);
    }

    public void unregister(EventListener listener){
        mListeners.remove(listener);
    }
    /**
     * Listeners run in registration order on the caller's thread. An event of any other type
     * reaches no one. A callback that registers or unregisters during post makes the ArrayList
     * iterator throw ConcurrentModificationException.
     */
    public <T> void post(T event){
        for (EventListener listner: mListeners){
            if (event instanceof PageFinished){
                listner.onPageFinishedEvent((PageFinished)event);
            }
            if (event instanceof PageStarted){
                listner.onPageStartedEvent((PageStarted)event);
            }
            if (event instanceof ProgressChanged){
                listner.onProgressChangedEvent((ProgressChanged)event);
            }
            if (event instanceof ScrollChanged){
                listner.onScrollChangedEvent((ScrollChanged)event);
            }
            if (event instanceof WebTitle){
                listner.onWebTitleEvent((WebTitle)event);
            }
        }

    }
}
