/*
 * Base RxJava observer that supplies a shared onError; subclasses still provide onSubscribe,
 * onNext and onComplete.
 */
package cn.sh.ideal.lib.ydl.http.observer;

import com.google.gson.JsonParseException;

import io.reactivex.Observer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 监听者
 * @param <T>
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onError(Throwable throwable) {
        // Sorts the error by type: Retrofit HTTP status errors, unknown host, timeout, refused
        // connection, TLS handshake failure, then Gson or org.json parse errors, with anything
        // else falling to the last branch.
        if (throwable instanceof HttpException){     //   HTTP错误
        } else if (throwable instanceof UnknownHostException){   //   连接错误
        } else if (throwable instanceof SocketTimeoutException){   //  连接超时
        } else if (throwable instanceof ConnectException){   //  连接失败
        } else if (throwable instanceof SSLHandshakeException){   //  证书验证失败
        } else if (throwable instanceof JsonParseException){   //   json解析过程出现异常
        } else if (throwable instanceof JSONException){   //   json解析过程出现异常
        } else{   //     未知错误
        }
    }
}
