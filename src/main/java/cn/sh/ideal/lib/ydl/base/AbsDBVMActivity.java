/*
 * Activity base that sets the content view, through data binding by default, obtains a ViewModel
 * whose class comes from the subclass's generic type, and then calls init. onCreate runs super,
 * beforeSetContentView, the layout step, loadViewModel and init in that order, so init can already
 * use binding and viewModel. Rx subscriptions added through addDisposable are disposed in
 * onDestroy, where the binding is also unbound.
 */
package cn.sh.ideal.lib.ydl.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import cn.sh.ideal.lib.ydl.java.ClassUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * <p>description：基类Activity</p>
 * 支持DataBinding
 * 支持ViewModel
 * 统一加入Rx队列，统一管理
 */
public abstract class AbsDBVMActivity<VM extends ViewModel, DB extends ViewDataBinding> extends AppCompatActivity implements ILoading, ILog, IToast {

    protected AbsDBVMActivity<VM, DB> _this;
    // 布局View对象
    protected DB binding;
    // ViewModel对象
    protected VM viewModel;
    private CompositeDisposable disposables;

    /**
     * 添加到rx队列
     */
    public void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // made when it is null or already disposed.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected void beforeSetContentView() {

    }

    /**
     * 获取布局资源ID
     */
    protected abstract int getLayoutRes();

    /**
     * Subclasses may override this to choose the class; a null result makes loadViewModel skip
     * creation and leaves viewModel null.
     */
    protected Class<VM> getViewModelClass() {
        return ClassUtil.getGenericClass(getClass(), ViewModel.class);
    }

    protected abstract void init();

    protected boolean isDataBinding() {
        return true;
    }

    protected void loadViewModel() {
        Class<VM> clazz = getViewModelClass();
        //初始化ViewModel
        if (clazz != null) {
            // The instance is scoped to this activity and kept across configuration changes.
            viewModel = ViewModelProviders.of(this).get(clazz);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _this = this;

        super.onCreate(savedInstanceState);
        beforeSetContentView();
        int layoutRes = getLayoutRes();
        // A zero layout returns before the content view, loadViewModel and init, leaving binding
        // and viewModel null.
        if (layoutRes == 0) {
            return;
        }
        // When this returns false, binding stays null; the null check in onDestroy allows for
        // that.
        if (isDataBinding()) {
            //加载布局
            binding = DataBindingUtil.setContentView(this, layoutRes);
            //设置生命周期所有者
            binding.setLifecycleOwner(this);
        } else {
            setContentView(layoutRes);
        }
        loadViewModel();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binding != null) {
            //取消绑定
            binding.unbind();
        }
        if (disposables != null) {
            //取消rx
            disposables.dispose();
            disposables = null;
        }
    }
}
