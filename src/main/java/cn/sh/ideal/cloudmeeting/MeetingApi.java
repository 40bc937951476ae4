/*
 * Retrofit endpoints for joining a meeting; both POST to client/dispatch and differ only in the
 * params type and in the method name their callers put in the envelope.
 */
package cn.sh.ideal.cloudmeeting;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MeetingApi {

    /**
     * 匿名加入会议
     */
    @POST("client/dispatch")
    Observable<ApiResponse<JoinMeetingResult>> anonymousJoin(@Body JsonRpcRequest<AnonymousJoinRequest> request);

    /**
     * 登录用户加入会议
     */
    @POST("client/dispatch")
    Observable<ApiResponse<JoinMeetingResult>> joinMeeting(@Body JsonRpcRequest<JoinMeetingRequest> request);
}
