/*
 * Shows the loading dialog under the fixed tag "fm_loading", replacing one already there, and
 * returns a handle that closes it. Unless told otherwise the dialog has no message and can't be
 * cancelled.
 */
package cn.sh.ideal.lib.ydl.dialog;

import androidx.fragment.app.FragmentManager;

public class LoadingDialogUtil {
    public static UnShowDialog show(FragmentManager ft) {
        return show(ft, null, false);
    }

    public static UnShowDialog show(FragmentManager ft,
                                    String message) {
        return show(ft, message, false);
    }

    public static UnShowDialog show(FragmentManager ft,
                                    String message, boolean cancelable) {
        LoadingDialogFragment fm_loading = (LoadingDialogFragment) ft.findFragmentByTag("fm_loading");
        // An earlier dialog under the same tag is dismissed, so only one loading dialog stays.
        if (fm_loading != null) fm_loading.dismiss();
        fm_loading = new LoadingDialogFragment(message);
        fm_loading.setCancelable(cancelable);
        // showNow commits at once, so the fragment is added before the handle is returned; it
        // throws if the manager's state is already saved.
        fm_loading.showNow(ft, "fm_loading");
        return new UnShowDialog(fm_loading);
    }
}
