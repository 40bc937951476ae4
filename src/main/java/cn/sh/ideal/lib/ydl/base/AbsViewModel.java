/*
 * ViewModel base that gives subclasses the shared DataRepository caches for Retrofit services and
 * Room databases and collects Rx subscriptions, disposing them in onCleared when the ViewModel's
 * owner is finished with it.
 */
package cn.sh.ideal.lib.ydl.base;

import androidx.lifecycle.ViewModel;
import androidx.room.RoomDatabase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * <p>description：基类AbsViewModel</p>
 * 统一加入Rx队列，统一管理
 */
public abstract class AbsViewModel extends ViewModel {

    private CompositeDisposable disposables;

    /**
     * 添加到rx队列
     */
    public void addDisposable(Disposable disposable) {
        // A new composite replaces a missing or disposed one, since a disposed composite would
        // dispose each added subscription at once.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public <T> T getRetrofitService(Class<T> clazz) {
        return DataRepository.getInstance().getRetrofitService(clazz);
    }

    public <T extends RoomDatabase> T getRoomDatabase(Class<T> clazz, String name) {
        return DataRepository.getInstance().getRoomDatabase(clazz, name);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposables != null) {
            //取消rx
            disposables.dispose();
            disposables = null;
        }
    }
}
