/*
 * Generic RecyclerView adapter whose rows are data-binding layouts. Subclasses supply the layout
 * id and fill each binding in bindData. The adapter inflates one binding per holder, binds the
 * item at each position, and routes click and long-press events to the optional listeners with the
 * item and its live position. updateData swaps the whole list and refreshes every row.
 */
package cn.sh.ideal.lib.ydl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 基础的列表适配器
 *
 */
public abstract class BaseRvBindAdapter<T, DB extends ViewDataBinding>
        extends RecyclerView.Adapter<BaseRvBindAdapter.ViewHolder<DB>> {

    /**
     * Held by reference, not copied. A null list counts as empty in getItemCount.
     */
    protected List<T> dataList;

    private OnItemClickListener<T> itemClickListener;
    private OnItemLongClickListener<T> itemLongClickListener;

    public BaseRvBindAdapter(List<T> dataList) {
        this.dataList = dataList;
    }



    /**
     * 复写该方法，以确定生成的布局。
     *
     * @return layout resource id
     */
    protected abstract int getLayoutResId();

    /**
     * 绑定数据
     *
     * @param binding binding
     * @param t bindData
     */
    public abstract void bindData(DB binding, T t);


    @Override
    public ViewHolder<DB> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        DB viewDataBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                getLayoutResId(),
                parent,
                false);
        return new ViewHolder<>(viewDataBinding);
    }

    @Override
    public void onBindViewHolder(ViewHolder<DB> holder, int position) {
        final T t = dataList.get(position);
        bindData(holder.binding, t);
        // Applies the binding now, so the row shows this item before it is measured and drawn.
        holder.binding.executePendingBindings();
        //单击事件
        if (itemClickListener != null) {
            // The item is captured at bind time, but the position is read at click time, so it
            // reflects later moves.
            holder.itemView.setOnClickListener(v -> dispatchItemClick(holder.getLayoutPosition(), t, v));
        }
        //长按事件
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> dispatchItemLongClick(holder.getLayoutPosition(), t, v));
        }

    }


    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }


    public void updateData(List<T> dataList) {
        this.dataList = dataList;
        // Replaces the list and redraws every row, with no item animations.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Chosen by argument type: this overload stores the long-press listener.
     */
    public void setOnItemClickListener(OnItemLongClickListener<T> itemLongClickListener) {

        this.itemLongClickListener = itemLongClickListener;
    }

    private void dispatchItemClick(int position, T t, View v) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, position, t);
    }

    /**
     * Returns true whenever a listener is set, which marks the long press as consumed.
     */
    private boolean dispatchItemLongClick(int position, T t, View v) {
        //是否消费长按事件
        boolean isConsume = false;

        if (itemLongClickListener != null) {
            itemLongClickListener.onLongClick(v, position, t);
            isConsume = true;
        }

        return isConsume;
    }


    /**
     * The binding's root becomes itemView, and the binding is kept for onBindViewHolder.
     */
    static class ViewHolder<DB extends ViewDataBinding> extends RecyclerView.ViewHolder {
        DB binding;

        ViewHolder(DB binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }



}
