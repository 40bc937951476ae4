/*
 * Tints a progress bar's indeterminate drawable with the color behind a color resource id,
 * choosing how to tint by API level; the determinate progress drawable is left unchanged.
 */
package cn.sh.ideal.lib.ydl.progress;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ProgressBarCompat {
    public static void setProgressBarColor(ProgressBar progressBar, int colorResId) {
        @ColorInt
        int color = ContextCompat.getColor(progressBar.getContext(), colorResId);
        // Below Lollipop the drawable is wrapped so DrawableCompat tinting applies, then unwrapped
        // and set back; from Lollipop on, a SRC_ATOP color filter tints the existing drawable in
        // place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, color);
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
    }
}
