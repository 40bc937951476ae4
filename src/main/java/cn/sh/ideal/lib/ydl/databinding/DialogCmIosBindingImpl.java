/*
 * Concrete binding that copies an IosDialogBean onto the dialog views. Changes are kept as bits in
 * mDirtyFlags: 0x1 means the data variable changed and 0x2 means everything must be rebound.
 * setData and invalidateAll set these bits and request a rebind; executeBindings later takes and
 * clears them under the lock and applies them. An empty title or button text hides that view,
 * isHideAllButton hides the whole button row, and isShowLine shows the divider between the
 * buttons.
 */
package cn.sh.ideal.lib.ydl.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.sh.ideal.lib.ydl.BR;
import cn.sh.ideal.lib.ydl.base.dialog.IosDialogBean;

public class DialogCmIosBindingImpl extends DialogCmIosBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout buttonLayout;

    public DialogCmIosBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the 7 views of the layout into an array indexed by their binding
        // position. No included layouts or id-only views are mapped, so both tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private DialogCmIosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Array positions are 0 root layout, 1 title, 2 content, 3 button row, 4 left button, 5
        // divider and 6 right button. A local field count of 0 means no observables are tracked.
        super(bindingComponent, root, 0
                , (Button) bindings[4]
                , (Button) bindings[6]
                , (View) bindings[5]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
        );
        // Tags are cleared after mapping, so the markers the layout used to find views no longer
        // occupy the views' tags.
        this.btLeft.setTag(null);
        this.btRight.setTag(null);
        this.lineLeftRight.setTag(null);
        this.rootLayout =  (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.buttonLayout =  (LinearLayout) bindings[3];
        this.buttonLayout.setTag(null);
        this.tvContent.setTag(null);
        this.tvTitle.setTag(null);
        // Stores this binding on the root view, so a later bind on that view finds it.
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Since 0x2 lies in the 0x3 mask, this is enough for
                // every view to be updated on the next pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            // A value of another type makes the cast throw ClassCastException.
            setData((IosDialogBean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable IosDialogBean Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 makes the next executeBindings, which tests mask 0x3, read the bean again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and reset under the lock, so a setData arriving during this pass sets
        // new bits and a new rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String dataTitle = null;
        String dataRightName = null;
        String dataLeftName = null;
        // mData is read once into a local, so the whole pass uses one bean.
        IosDialogBean data = mData;
        int androidxDatabindingViewDataBindingSafeUnboxDataHideAllButtonViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxDataShowLineViewVISIBLEViewGONE = 0;
        boolean dataHideAllButton = false;
        CharSequence dataContent = null;
        boolean dataShowLine = false;
        int tvTitleAndroidxDatabindingViewDataBindingSafeUnboxTvTitleAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE = 0;
        boolean tvTitleAndroidTextTextUtilsIsEmpty = false;
        int androidxDatabindingViewDataBindingSafeUnboxBtRightAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxBtLeftAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE = 0;
        boolean btRightAndroidTextTextUtilsIsEmpty = false;
        boolean btLeftAndroidTextTextUtilsIsEmpty = false;

        // Nothing is read or set unless bit 0x1 or 0x2 is set.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null bean, the strings stay null and the flags false, so the title and
                // both buttons are hidden, the button row is visible, the divider is gone and the
                // content text is set from null.
                if (data != null) {
                    // read data.title
                    dataTitle = data.getTitle();
                    // read data.rightName
                    dataRightName = data.getRightName();
                    // read data.isHideAllButton
                    dataHideAllButton = data.isHideAllButton();
                    // read data.content
                    dataContent = data.getContent();
                    // read data.isShowLine
                    dataShowLine = data.isShowLine();
                    // read data.leftName
                    dataLeftName = data.getLeftName();
                }
            // Bits above 0x3 record the branch taken: 0x80/0x40 hide-all, 0x8/0x4 line,
            // 0x800/0x400 title, 0x200/0x100 right, 0x20/0x10 left. Only the 0x3 mask gates the
            // view updates below.
            if((dirtyFlags & 0x3L) != 0) {
                if(dataHideAllButton) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(dataShowLine) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read android.text.TextUtils.isEmpty(data.title)
                tvTitleAndroidTextTextUtilsIsEmpty = TextUtils.isEmpty(dataTitle);
                // read android.text.TextUtils.isEmpty(data.rightName)
                btRightAndroidTextTextUtilsIsEmpty = TextUtils.isEmpty(dataRightName);
            // read data.isHideAllButton ? View.GONE : View.VISIBLE
            androidxDatabindingViewDataBindingSafeUnboxDataHideAllButtonViewVISIBLEViewGONE = ((dataHideAllButton) ? (View.GONE) : (View.VISIBLE));
            // read data.isShowLine ? View.VISIBLE : View.GONE
            androidxDatabindingViewDataBindingSafeUnboxDataShowLineViewVISIBLEViewGONE = ((dataShowLine) ? (View.VISIBLE) : (View.GONE));
                // read android.text.TextUtils.isEmpty(data.leftName)
                btLeftAndroidTextTextUtilsIsEmpty = TextUtils.isEmpty(dataLeftName);
            // For example, a title that is null or "" gives isEmpty true and a GONE title, while "
            // " is not empty and stays visible.
            if((dirtyFlags & 0x3L) != 0) {
                if(tvTitleAndroidTextTextUtilsIsEmpty) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(btRightAndroidTextTextUtilsIsEmpty) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(btLeftAndroidTextTextUtilsIsEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }



                // read android.text.TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE
                tvTitleAndroidxDatabindingViewDataBindingSafeUnboxTvTitleAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE = ((tvTitleAndroidTextTextUtilsIsEmpty) ? (View.GONE) : (View.VISIBLE));
                // read android.text.TextUtils.isEmpty(data.rightName) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxBtRightAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE = ((btRightAndroidTextTextUtilsIsEmpty) ? (View.GONE) : (View.VISIBLE));
                // read android.text.TextUtils.isEmpty(data.leftName) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxBtLeftAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE = ((btLeftAndroidTextTextUtilsIsEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // Each button gets its text and is hidden when that text is empty. The row itself
            // follows isHideAllButton, so a hidden row hides both buttons whatever their text.
            TextViewBindingAdapter.setText(this.btLeft, dataLeftName);
            this.btLeft.setVisibility(androidxDatabindingViewDataBindingSafeUnboxBtLeftAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.btRight, dataRightName);
            this.btRight.setVisibility(androidxDatabindingViewDataBindingSafeUnboxBtRightAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE);
            // The divider shows only when isShowLine is true, independent of whether either button
            // is visible.
            this.lineLeftRight.setVisibility(androidxDatabindingViewDataBindingSafeUnboxDataShowLineViewVISIBLEViewGONE);
            this.buttonLayout.setVisibility(androidxDatabindingViewDataBindingSafeUnboxDataHideAllButtonViewVISIBLEViewGONE);
            // Content gets its text but no visibility rule, so tvContent's visibility is not
            // changed here.
            TextViewBindingAdapter.setText(this.tvContent, dataContent);
            TextViewBindingAdapter.setText(this.tvTitle, dataTitle);
            this.tvTitle.setVisibility(tvTitleAndroidxDatabindingViewDataBindingSafeUnboxTvTitleAndroidTextTextUtilsIsEmptyViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
