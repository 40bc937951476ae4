/*
 * Read-only holder for one meeting push; every field is a String, including duration and
 * beginTime, so callers parse them before using them as numbers.
 */
package com.weldenor.conferencesystem.push;

/**
 * 会议推送消息，duration 和 beginTime 以秒计
 */
public class MeetingPushBean {
    private String name;
    private String cid;
    private String duration;
    private String beginTime;
    private String moderator;

    public String getName() {
        return name;
    }

    public String getCid() {
        return cid;
    }

    public String getDuration() {
        return duration;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getModerator() {
        return moderator;
    }
}
