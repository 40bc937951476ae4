/*
 * Handle returned by LoadingDialogUtil that closes one loading dialog once; after that, get
 * returns null.
 */
package cn.sh.ideal.lib.ydl.dialog;

public class UnShowDialog {
    private LoadingDialogFragment f;

    public UnShowDialog(LoadingDialogFragment f) {
        this.f = f;
    }

    public void dismiss() {
        // A fragment that isn't added is left alone, and its reference is kept.
        if (f != null && f.isAdded()) {
            f.dismissAllowingStateLoss();
            f = null;
        }
    }

    public LoadingDialogFragment get() {
        return f;
    }
}
