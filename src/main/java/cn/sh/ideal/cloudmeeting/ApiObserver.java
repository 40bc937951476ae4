/*
 * Rx observer that turns each emitted ApiResponse into onApiError when the server returned an
 * error and into onSuccess with the result otherwise. Subclasses still supply onError, and
 * onSubscribe and onComplete do nothing.
 */
package cn.sh.ideal.cloudmeeting;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ApiObserver<T extends BaseResponse> implements Observer {

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object o) {
        // The cast expects every item to be an ApiResponse; any other item throws
        // ClassCastException here.
        ApiResponse<T> response = (ApiResponse<T>) o;
        ApiResponse.ApiError error = response.getError();
        if (error != null) {
            onApiError(error);
        } else {
            onSuccess(response.getResult());
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    public abstract void onSuccess(T response);

    public abstract void onApiError(ApiResponse.ApiError error);

    @Override
    public void onComplete() {

    }
}
