package cn.sh.ideal.lib.ydl.base;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.AndroidViewModel;

/**
 * <p>description：基类Fragment</p>
 */
public abstract class AbsDBFragment<DB extends ViewDataBinding> extends AbsDBVMFragment<AndroidViewModel, DB> {


}
