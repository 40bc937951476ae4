/*
 * Data binding adapters that let layouts set an ImageView picture with the ImageUrl or ImageBase64
 * attribute, loading it through Glide.
 */
package cn.sh.ideal.lib.ydl.databinding;

import android.util.Base64;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;

public class BindUtil {
    @BindingAdapter("ImageUrl")
    public static void loadImageUrl(ImageView view, String url) {
        Glide.with(view.getContext())
                .load(url)
                .into(view);
    }

    @BindingAdapter("ImageBase64")
    public static void loadImageBase64(ImageView view, String base64) {
        // The Base64 text is decoded to bytes before Glide loads them as the image.
        Glide.with(view.getContext())
                .load(Base64.decode(base64, Base64.DEFAULT))
                .into(view);
    }
}
