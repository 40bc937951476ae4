/*
 * Retrofit endpoint that POSTs a login-verify JSON-RPC request to client/dispatch and emits the
 * LoginVerifyResult envelope.
 */
package cn.sh.ideal.cloudmeeting;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginVerifyApi {

    @POST("client/dispatch")
    Observable<ApiResponse<LoginVerifyResult>> verifyLogin(@Body JsonRpcRequest<LoginVerifyRequest> request);
}
