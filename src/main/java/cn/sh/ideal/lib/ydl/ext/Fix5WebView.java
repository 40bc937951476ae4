/*
 * WebView that is built, on API 21 and 22 only, from a context created with an empty Configuration
 * in place of the caller's context; on other versions the given context is used unchanged. All
 * three constructors route through the same context step.
 */
package cn.sh.ideal.lib.ydl.ext;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class Fix5WebView extends WebView {
    public Fix5WebView(Context context) {
        super(createCompatContext(context));
    }

    public Fix5WebView(Context context, AttributeSet attributeSet) {
        super(createCompatContext(context), attributeSet);
    }

    public Fix5WebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(createCompatContext(context), attributeSet, defStyleAttr);
    }

    private static Context createCompatContext(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below 21 or above 22, the caller's context passes through as it is.
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP || sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context;
        }
        Configuration configuration = new Configuration();
        // The new context is derived from the caller's context, with the fresh Configuration
        // applied on top of it.
        return context.createConfigurationContext(configuration);
    }
}
