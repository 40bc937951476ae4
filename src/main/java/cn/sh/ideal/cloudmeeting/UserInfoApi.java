/*
 * Retrofit endpoint POSTing a raw-typed JSON-RPC request to client/dispatch for the user envelope.
 */
package cn.sh.ideal.cloudmeeting;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserInfoApi {

    @POST("client/dispatch")
    Observable<ApiResponse<UserResponse>> getUserInfo(@Body JsonRpcRequest request);
}
