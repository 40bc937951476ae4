/*
 * Fragment base that inflates its layout in onCreateView, through data binding unless
 * isDataBinding returns false, and then in onActivityCreated loads the ViewModel and calls init,
 * so init runs after the view has been created. The ViewModel class comes from the subclass's
 * generic type. Rx subscriptions added through addDisposable are disposed in onDestroy along with
 * unbinding.
 */
package cn.sh.ideal.lib.ydl.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import cn.sh.ideal.lib.ydl.java.ClassUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * <p>description：基类Fragment</p>
 * 支持DataBinding
 * 支持ViewModel
 * 统一加入Rx队列，统一管理
 */
public abstract class AbsDBVMFragment<VM extends ViewModel, DB extends ViewDataBinding> extends Fragment implements ILoading, ILog, IToast {

    // 布局View对象
    protected DB binding;
    // ViewModel对象
    protected VM viewModel;
    private CompositeDisposable disposables;

    /**
     * 添加到rx队列
     */
    public void addDisposable(Disposable disposable) {
        // A new composite is made when none exists or the old one was disposed, since a disposed
        // one would dispose anything added to it straight away.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * 获取布局资源ID
     */
    protected abstract int getLayoutRes();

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
            // of(this) scopes the ViewModel to this fragment rather than its activity, so two
            // fragments get separate instances.
            viewModel = ViewModelProviders.of(this).get(clazz);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // loadViewModel and init run here, after onCreateView has returned the view, so init can
        // reach binding and viewModel.
        super.onActivityCreated(savedInstanceState);
        loadViewModel();
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = getLayoutRes();
        // With a zero layout the fragment has no view and binding stays null, yet loadViewModel
        // and init still run in onActivityCreated.
        if (layoutRes == 0) {
            return null;
        }
        if (isDataBinding()) {
            //加载布局
            binding = DataBindingUtil.inflate(inflater, layoutRes, container, false);
            //设置生命周期所有者: the view's, so the binding stops observing when the view goes
            binding.setLifecycleOwner(getViewLifecycleOwner());
            return binding.getRoot();
        }
        // Plain inflation leaves binding null.
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onDestroy() {
        // Cleanup happens in onDestroy, not onDestroyView, so subscriptions last until the
        // fragment itself is destroyed rather than just its view.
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
