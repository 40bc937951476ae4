/*
 * Long-press callback from BaseRvBindAdapter, given the pressed view, its live position and the
 * bound item.
 */
package cn.sh.ideal.lib.ydl.adapter;

import android.view.View;

public interface OnItemLongClickListener<T> {
    /**
     * The item-long click event
     *
     * @param v v
     * @param position position
     * @param bean bean
     */
    boolean onLongClick(View v, int position, T bean);
}
