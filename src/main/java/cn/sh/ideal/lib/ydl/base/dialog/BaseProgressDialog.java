/*
 * Shows a bare ProgressBar as a dialog with no title and a transparent window background, so only
 * the spinner appears, and touching outside does not close it. The bar is built and tinted once in
 * the constructor and is reached later through getProgressBar or setProgress.
 */
package cn.sh.ideal.lib.ydl.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import cn.sh.ideal.lib.ydl.progress.ProgressBarCompat;
import cn.sh.ideal.lib.ydl.util.ResourceUtil;

/**
 * 进度条
 */
public class BaseProgressDialog extends Dialog {
    private ProgressBar progressBar;

    public BaseProgressDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        progressBar = new ProgressBar(getContext());
        // The bar is tinted only when the lookup of colorAccent gives a positive id; otherwise it
        // keeps its default colour.
        int pb_color = ResourceUtil.getResId(getContext(),"colorAccent", "color", getContext().getPackageName());

        if(pb_color>0)
        ProgressBarCompat.setProgressBarColor(progressBar,pb_color);
        setContentView(progressBar);
    }

    public static BaseProgressDialog newInstance(Context context) {
        return new BaseProgressDialog(context);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
