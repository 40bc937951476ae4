package cn.sh.ideal.lib.ydl.base;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.AndroidViewModel;

/**
 * <p>description：基类Activity</p>
 * DataBinding
 */
public abstract class AbsDBActivity<DB extends ViewDataBinding> extends AbsDBVMActivity<AndroidViewModel, DB> {
}
