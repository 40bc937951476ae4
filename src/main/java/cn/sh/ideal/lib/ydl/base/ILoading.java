/*
 * Loading-indicator contract in which showLoading() with no argument passes a null message to
 * showLoading(String).
 */
package cn.sh.ideal.lib.ydl.base;

/**
 * <p>description：加载动画接口</p>
 */
public interface ILoading {

    void dismissLoading();

    default void showLoading() {
        showLoading(null);
    }

    void showLoading(String msg);
}
