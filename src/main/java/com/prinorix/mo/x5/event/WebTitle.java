/*
 * Event carrying a title string, which is delivered through onWebTitleEvent.
 */
package com.prinorix.mo.x5.event;

public class WebTitle {
    private String title;
    public WebTitle(String title){
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
}
