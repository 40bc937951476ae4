/*
 * Replaces Toast.makeText under Robolectric so that null text becomes the empty string before the
 * stock shadow builds the toast.
 */
package com.prinorix.mo;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Lets Toast.makeText take null text, as Android does (ToastUtil sets the text afterwards);
 * Robolectric's own shadow does not.
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Any non-null text, empty included, passes through unchanged.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
