/*
 * RecyclerView adapter base over a list the caller passes in: subclasses supply a layout resource
 * and bindData, onCreateViewHolder inflates that layout into a BaseViewHolder, and
 * onBindViewHolder hands the item at the bound position to bindData. addItem and removeItem change
 * the list and notify the view of just that one position, so the view stays in step only when
 * changes go through them. Click and long-click listeners are stored through the setters and get
 * both the position and the item.
 */
package cn.sh.ideal.lib.ydl.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.sh.ideal.lib.ydl.adapter.OnItemClickListener;
import cn.sh.ideal.lib.ydl.adapter.OnItemLongClickListener;

import java.util.List;

/**
 * <p>description：通用适配器</p>
 */
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list directly show only
     * after a notify call.
     */
    protected List<T> dataList;
    protected OnItemClickListener<T> onItemClickListener;
    protected OnItemLongClickListener<T> onItemLongClickListener;

    public BaseRvAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * Position equal to the size appends; a larger position or a null list is ignored without
     * error. With 3 items, position 3 appends and position 4 does nothing.
     */
    public void addItem(int position, T data) {
        if (dataList == null)
            return;
        if (position > dataList.size())
            return;
        dataList.add(position, data);
        notifyItemInserted(position);
    }

    public abstract void bindData(BaseViewHolder holder, T data);

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    protected abstract int getLayoutResId();

    protected View getLayoutView(Context context, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(getLayoutResId(), viewGroup, false);
    }

    /**
     * Listeners are set again on every bind and replace those left from the row's previous item.
     */
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int i) {
        // Both listeners read the row's position when they are called, so an item added or removed
        // since the bind doesn't shift the item they look up.
        //item点击事件回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, position, dataList.get(position));
            }
        });
        //item长按点击事件回调
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getLayoutPosition();
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onLongClick(v, position, dataList.get(position));
                    // Returning true consumes the long press so no click follows it; false when no
                    // listener is set lets the view handle the press as usual.
                    return true;
                }
                return false;
            }
        });
        //数据绑定
        bindData(holder, dataList.get(i));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BaseViewHolder(getLayoutView(viewGroup.getContext(), viewGroup));
    }

    /**
     * Only positions below the size are removed: with 3 items, 0 to 2 work and 3 is ignored, as is
     * a null list.
     */
    public void removeItem(int position) {
        if (dataList == null)
            return;
        if (position >= dataList.size())
            return;
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
