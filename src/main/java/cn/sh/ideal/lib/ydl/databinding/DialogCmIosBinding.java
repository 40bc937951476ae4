/*
 * Binding for the dialog_cm_ios layout. It exposes the title, content, the two buttons and the
 * divider between them as fields, and holds the IosDialogBean that fills them. The static inflate
 * and bind methods create it through the data binding library; the versions without a component
 * pass the default component. Subclasses implement setData to store the bean and schedule a
 * rebind.
 */
package cn.sh.ideal.lib.ydl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.base.dialog.IosDialogBean;

public abstract class DialogCmIosBinding extends ViewDataBinding {
  @NonNull
  public final Button btLeft;

  @NonNull
  public final Button btRight;

  @NonNull
  public final View lineLeftRight;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Set through setData and read back by getData. It stays null until a bean is set.
   */
  @Bindable
  protected IosDialogBean mData;

  /**
   * Views arrive already found in the inflated layout. _localFieldCount is the number of observed
   * local fields the base class tracks.
   */
  protected DialogCmIosBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btLeft, Button btRight, View lineLeftRight, TextView tvContent, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btLeft = btLeft;
    this.btRight = btRight;
    this.lineLeftRight = lineLeftRight;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  public abstract void setData(@Nullable IosDialogBean data);

  @Nullable
  public IosDialogBean getData() {
    return mData;
  }

  @NonNull
  public static DialogCmIosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument form with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogCmIosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogCmIosBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogCmIosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the view is not added to root.
    return ViewDataBinding.<DialogCmIosBinding>inflateInternal(inflater, R.layout.dialog_cm_ios, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogCmIosBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the new view is not attached anywhere.
    return ViewDataBinding.<DialogCmIosBinding>inflateInternal(inflater, R.layout.dialog_cm_ios, null, false, component);
  }

  @NonNull
  @Deprecated
  public static DialogCmIosBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding the library finds or creates for this view and layout.
    return (DialogCmIosBinding)bind(component, view, R.layout.dialog_cm_ios);
  }
}
