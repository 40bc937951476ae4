/*
 * Turns a Retrofit response body into T by reading it as one string, decrypting it when a callback
 * is set, then parsing it with the Gson adapter.
 */
package cn.sh.ideal.lib.ydl.http.converter;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class MyResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;
    private final MyGsonFactory.OnResponseDecrypt  responseDecrypt;
    MyResponseBodyConverter(MyGsonFactory.OnResponseDecrypt onResponseDecrypt, TypeAdapter<T> adapter) {
        this.responseDecrypt = onResponseDecrypt;
        this.adapter = adapter;
    }

    @Override  public T convert(ResponseBody value) throws IOException {
        // Reads the entire body into memory and closes it.
        String decryptedStr = value.string();
        // Empty text skips decryption and goes straight to the adapter.
        if(decryptedStr!=null && decryptedStr.length()>0) {
            if (responseDecrypt != null) {
                decryptedStr = responseDecrypt.decrypt(decryptedStr);
            }
        }
        // A null from the decrypt callback ends here with a null result instead of a parse.
        if(decryptedStr == null){
            return null;
        }

        return adapter.fromJson(decryptedStr);
    }
}
