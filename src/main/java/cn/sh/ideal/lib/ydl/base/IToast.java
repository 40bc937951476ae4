/*
 * Mixin whose default methods show a short toast through ToastUtil, from either a string resource
 * or text.
 */
package cn.sh.ideal.lib.ydl.base;

import cn.sh.ideal.lib.ydl.util.ToastUtil;

public interface IToast {

    default void showToast(int resId) {
        ToastUtil.showShortToast(resId);
    }

    default void showToast(String message) {
        ToastUtil.showShortToast(message);
    }
}
