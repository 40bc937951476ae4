package cn.sh.ideal.cloudmeeting;

/**
 * Callback handed to the meeting join observers.
 */
public interface MeetingUICallback {
    void onJoinResult(JoinMeetingResult result);
}
