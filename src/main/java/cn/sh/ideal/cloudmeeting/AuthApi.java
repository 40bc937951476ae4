/*
 * Retrofit endpoint that POSTs a JSON-RPC request to api/auth.skey and emits the session-key
 * envelope.
 */
package cn.sh.ideal.cloudmeeting;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApi {

    @POST("api/auth.skey")
    Observable<ApiResponse<SkeyResponse>> requestAuthKey(@Body JsonRpcRequest<SkeyRequest> request);
}
