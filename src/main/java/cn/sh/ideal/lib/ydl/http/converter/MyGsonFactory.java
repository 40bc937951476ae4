/*
 * Supplies Retrofit with Gson-based converters that all share one lenient Gson instance. Request
 * conversion goes to MyRequestBodyConverter, and response conversion goes to
 * MyResponseBodyConverter together with the decrypt callback set through withResponseDecrypt. The
 * callback is read each time a response converter is created, so it has to be set before Retrofit
 * looks those converters up.
 */
package cn.sh.ideal.lib.ydl.http.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MyGsonFactory extends  Converter.Factory  {


    private final Gson gson;

    private OnResponseDecrypt responseDecrypt;



    private MyGsonFactory() {
        gson = new GsonBuilder()
                .setLenient()
                .create();
    }


    public static MyGsonFactory create() {
        return new MyGsonFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotation,
                                                          Retrofit retrofit) {
        // Printed to standard output when a request converter is looked up, not each time a body
        // is written.
        System.out.println("#发起请求#");
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new MyRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new MyResponseBodyConverter(responseDecrypt , adapter);
    }

    /**
     * Takes the raw response text and must return JSON text; a null return makes the converter
     * yield null.
     */
    public interface OnResponseDecrypt{
         String decrypt(String responseBody);
    }

    /**
     * Returns this for chaining, e.g. MyGsonFactory.create().withResponseDecrypt(cb); passing null
     * turns decryption off.
     */
    public MyGsonFactory withResponseDecrypt(OnResponseDecrypt onResponseDecrypt){
        this.responseDecrypt = onResponseDecrypt;
        return this;
    }
}
