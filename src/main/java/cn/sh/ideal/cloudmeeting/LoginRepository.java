/*
 * Chains the login and join network calls with RxJava and saves results through SPUtil.
 * verifyLogin and anonymousJoin start with fetchAuthKey, which saves the session key under "key".
 * verifyLogin then checks the login key, saves the result under "login", and runs fetchUserInfo,
 * which saves the user under "user" for UserSession to read. An error envelope at any step becomes
 * an ApiException, so the later steps do not run. getSessionKey derives a 16-character key from
 * the saved session key.
 */
package cn.sh.ideal.cloudmeeting;

import cn.sh.ideal.lib.ydl.http.HttpMgr;
import cn.sh.ideal.lib.ydl.util.SPUtil;
import cn.sh.ideal.lib.ydl.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginRepository {

    // Takes 16 characters of the stored key, starting at the value of its second-last digit.
    public static String getSessionKey(){
        // A key with fewer than two digits, or too short for 16 characters from its weight on,
        // including an empty or missing one, gives an empty string.
        String out = "";
        String token = SPUtil.get( "key","");
        int weight = -1;
        int count = 0;
        // Scans from the end and stops at the second digit met; e.g. for a 20-character key ending
        // "4ab9", 9 is counted first and 4 second, so weight is 4 and the result is characters 4
        // through 19.
        for (int i = token.length() - 1; i >= 0; i--) {
            char single = token.charAt(i);
            // Only ASCII digits are counted, so the parseInt below always gets a single digit from
            // 0 to 9 and the key starts within the first ten characters.
            if (single >= '0' && single <= '9') {
                count++;
            }
            if (count == 2) {
                weight = Integer.parseInt(String.valueOf(single));
                break;
            }
        }
        if (weight >= 0 && token.length() >= weight + 16) {
            out = token.substring(weight, weight + 15 + 1);
        }
        return out;
    }

    /**
     * flatMap step after the login check: an error envelope becomes an ApiException, otherwise the
     * LoginVerifyResult is saved under "login" in store "d" and the chain continues with
     * fetchUserInfo, so subscribers get the user-info outcome instead of the login result.
     */
    public static ObservableSource saveLoginResult(ApiResponse response) {
        if (response.getError() != null) {
            ApiResponse.ApiError error = response.getError();
            return Observable.error(new ApiException(error));
        }

        LoginVerifyResult result = (LoginVerifyResult) response.getResult();
        SPUtil.save("d","login", result);
        return fetchUserInfo();
    }

    /**
     * flatMap step after the user lookup: an error envelope becomes an ApiException, otherwise the
     * user detail is saved under "user" in store "d" and a success envelope is passed on.
     */
    public static ObservableSource saveUserInfo(ApiResponse response) {
        if (response.getError() != null) {
            return Observable.error(new ApiException(response.getError()));
        } else {
            UserResponse userResponse = (UserResponse) response.getResult();
            SPUtil.save("d","user", userResponse.user);
            // The success envelope carries ApiResponse.SUCCESS as its code and has no error, so an
            // ApiObserver calls onSuccess.
            return observer -> observer.onNext(new ApiResponse<>(new BaseResponse(ApiResponse.SUCCESS)));
        }
    }

    /**
     * Fetches the session key, verifies the login key with contact.loginVerirf, then saves login
     * and user data; network work runs on io threads and the final envelope is delivered on the
     * Android main thread.
     */
    public static Observable<ApiResponse<BaseResponse>> verifyLogin(String loginKey) {
        LoginVerifyRequest loginRequest = new LoginVerifyRequest(loginKey);
        return fetchAuthKey()
                .flatMap(response -> {
                    if (response.getError() != null) {
                        return Observable.error(new ApiException(response.getError()));
                    }
                    return HttpMgr.getInstance()
                            .createApi(LoginVerifyApi.class)
                            .verifyLogin(new JsonRpcRequest<>("contact.loginVerirf", loginRequest));
                })
                .flatMap(LoginRepository::saveLoginResult)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the session key and then sends meeting.anonymousJoin; the network work runs on the
     * io threads set by fetchAuthKey, and the join envelope is delivered on the main thread.
     */
    public static Observable<ApiResponse<JoinMeetingResult>> anonymousJoin(AnonymousJoinRequest request) {
        return fetchAuthKey()
                .flatMap(response -> {
                    if (response.getError() != null) {
                        return Observable.error(new ApiException(response.getError()));
                    }
                    return HttpMgr.getInstance()
                            .createApi(MeetingApi.class)
                            .anonymousJoin(new JsonRpcRequest<>("meeting.anonymousJoin", request));
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests auth.skey; on success saves the skey under "key" and emits one success envelope, on
     * an error envelope shows a toast and fails with ApiException, so steps chained after it run
     * only after a key has been saved.
     */
    public static Observable<ApiResponse<BaseResponse>> fetchAuthKey() {
        SkeyRequest request = new SkeyRequest();
        return HttpMgr.getInstance()
                .createApi(AuthApi.class)
                .requestAuthKey(new JsonRpcRequest<>("auth.skey", request))
                .<ApiResponse<BaseResponse>>flatMap(response -> {
                    ApiResponse.ApiError error = response.getError();
                    if (error != null) {
                        ToastUtil.showShortToast(error.getMessage());
                        return Observable.error(new ApiException(error));
                    } else {
                        SkeyResponse skeyResponse = response.getResult();
                        // Saved before the success envelope is emitted, so steps chained after
                        // this observable find the new key in storage.
                        SPUtil.save( "key", skeyResponse.getSkey());
                        return Observable.just(new ApiResponse<>(new BaseResponse(ApiResponse.SUCCESS)));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Requests contact.getUserInfo with no params, saves the user through saveUserInfo on an io
     * thread, and delivers the result on the main thread.
     */
    public static Observable<ApiResponse<BaseResponse>> fetchUserInfo() {
        return HttpMgr.getInstance()
                .createApi(UserInfoApi.class)
                .getUserInfo(new JsonRpcRequest<>("contact.getUserInfo", null))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(LoginRepository::saveUserInfo)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
