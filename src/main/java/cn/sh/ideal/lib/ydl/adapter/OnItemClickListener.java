/*
 * Callback that BaseRvBindAdapter calls with the clicked view, its live position and the bound
 * item.
 */
package cn.sh.ideal.lib.ydl.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    /**
     * The item-click event
     *
     * @param v v
     * @param position position
     * @param bean bean
     */
    void onItemClick(View v, int position, T bean);
}
