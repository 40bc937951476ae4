/*
 * Shows a two-button confirm dialog from the dialog_cm_ios layout. The builder-style with* methods
 * store the title, content, labels and click listeners, and onCreateView binds an IosDialogBean.
 * It then hands each view to an overridable on* hook that fills it from those stored values. A
 * button click runs its listener, if any, and then closes the dialog. The with* values are read
 * only when the view is created, so they must be set before that.
 */
package cn.sh.ideal.lib.ydl.base.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.databinding.DataBindingUtil;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.databinding.DialogCmIosBinding;

public class IosDialogFragment extends BaseDialogFragment{

    private IosDialogBean bean;

    private CharSequence content;
    private String leftName;
    private View.OnClickListener leftListener;
    private CharSequence title;
    private String rightName;
    private View.OnClickListener rightListener;

    /**
     * Used when the system recreates the dialog after the process was killed. The bean and the
     * listeners are not kept, so the dialog comes back without them and its buttons only close it.
     */
    public IosDialogFragment() {
        this(null);
    }

    public IosDialogFragment(IosDialogBean iosDialogBean) {
        this.bean = iosDialogBean;
        // Keeping the instance across configuration changes keeps the texts and listeners, which
        // live only in fields. Because the dialog is not cancelable, back and outside taps do not
        // close it; only the buttons do.
        setRetainInstance(true);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DialogCmIosBinding iosBinding= DataBindingUtil.inflate(requireActivity().getLayoutInflater(), R.layout.dialog_cm_ios,container,false);
        iosBinding.setData(bean);
        // LinkMovementMethod makes links in the content text clickable.
        iosBinding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        iosBinding.btLeft.setOnClickListener(v -> handleLeftClickAndDismiss(v));
        iosBinding.btRight.setOnClickListener(v ->handleRightClickAndDismiss(v));
        onTitle(iosBinding.tvTitle);
        onContent(iosBinding.tvContent);
        // onBtLeft and onBtRight replace the click listeners set just above, so by default a click
        // ends in dismissAllowingStateLoss rather than dismiss.
        onBtLeft(iosBinding.btLeft);
        onBtRight(iosBinding.btRight);
        return iosBinding.getRoot();
    }

    private void handleLeftClick(View v) {
        if(leftListener!=null)
            leftListener.onClick(v);
        dismissAllowingStateLoss();
    }

    private void handleRightClick(View v) {
        if(rightListener!=null)
            rightListener.onClick(v);
        dismissAllowingStateLoss();
    }

    private void handleLeftClickAndDismiss(View v) {
        if(leftListener!=null)
            leftListener.onClick(v);
        dismiss();
    }

    private void handleRightClickAndDismiss(View v) {
        if(rightListener!=null)
            rightListener.onClick(v);
        dismiss();
    }

    /**
     * Subclasses can override these hooks to fill or style the views differently; the defaults set
     * the texts passed to withTitle, withContent and the listener methods.
     */
    protected void onTitle(TextView tvTitle) {
        tvTitle.setText(title);
    }

    protected void onContent(TextView tvContent) {
        tvContent.setText(content);
    }

    protected void onBtLeft(Button btLeft) {
        btLeft.setText(leftName);
        btLeft.setOnClickListener(v -> handleLeftClick(v));
    }

    protected void onBtRight(Button btRight) {
        btRight.setText(rightName);
        btRight.setOnClickListener(v -> handleRightClick(v));
    }

    public IosDialogFragment withTitle(CharSequence title){
        this.title = title;
        return this;
    }

    public IosDialogFragment withContent(CharSequence content){
        this.content = content;
        return this;
    }

    /**
     * getString reads the fragment's resources, so this overload needs the fragment to be
     * attached.
     */
    public IosDialogFragment withOnLeftClickListener(@StringRes int leftName, View.OnClickListener leftListener){
        return withOnLeftClickListener(getString(leftName), leftListener);
    }

    public IosDialogFragment withOnLeftClickListener(CharSequence leftName, View.OnClickListener leftListener){
        // leftName must not be null, since it is converted with toString; the same holds for
        // rightName below.
        this.leftName = leftName.toString();
        this.leftListener = leftListener;
        return this;
    }

    public IosDialogFragment withOnRightClickListener(@StringRes int rightName, View.OnClickListener rightListener){
        return withOnRightClickListener(getString(rightName), rightListener);
    }

    public IosDialogFragment withOnRightClickListener(CharSequence rightName, View.OnClickListener rightListener){
        this.rightName = rightName.toString();
        this.rightListener = rightListener;
        return this;
    }



}
