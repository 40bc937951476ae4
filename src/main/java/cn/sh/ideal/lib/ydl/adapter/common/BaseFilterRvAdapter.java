package cn.sh.ideal.lib.ydl.adapter.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import cn.sh.ideal.lib.ydl.adapter.OnItemClickListener;
import cn.sh.ideal.lib.ydl.adapter.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>description：带过滤器的适配器</p>
 */
public abstract class BaseFilterRvAdapter<T> extends BaseRvAdapter<T> implements Filterable {

    /**
     * The list the adapter shows. It starts as the same list object as dataList, so every item
     * shows until a filter is applied.
     */
    private List<T> filteredData;

    /**
     * The filter last shown, applied again when an item is added or removed under it.
     */
    private CharSequence filterText = "";

    public BaseFilterRvAdapter(List<T> dataList) {
        super(dataList);
        filteredData = dataList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String filter = charSequence.toString();
                // Runs on a worker thread, so it builds its result without touching the shown list.
                // An empty filter shows dataList itself rather than a copy, so changes to dataList
                // appear again.
                List<T> filtered;
                if (filter.isEmpty()) {
                    filtered = BaseFilterRvAdapter.this.dataList;
                } else {
                    List<T> filteredList = new ArrayList<>();
                    for (T t : BaseFilterRvAdapter.this.dataList) {
                        // isNeed keeps every item by default, so a filter changes nothing unless a
                        // subclass overrides it.
                        if (isNeed(t, filter)) {
                            filteredList.add(t);
                        }
                    }
                    filtered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list built in performFiltering replaces the shown one here, and then the
                // whole list is redrawn.
                filterText = charSequence;
                filteredData = (List<T>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutResId(), viewGroup, false);
        return new BaseViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int i) {
        // Clicks read the row's position when they happen and look up the item in filteredData,
        // so the reported item is the one shown at that position.
        //item点击事件回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, position, filteredData.get(position));
            }
        });
        //item长按点击事件回调
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getLayoutPosition();
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onLongClick(v, position, filteredData.get(position));
                    return true;
                }
                return false;
            }
        });
        //数据绑定
        bindData(holder, filteredData.get(i));
    }

    /**
     * Under a filter the shown list is a copy, so the change is made to dataList and the filter
     * runs again; without one this is BaseRvAdapter's addItem.
     */
    @Override
    public void addItem(int position, T data) {
        if (filteredData == dataList) {
            super.addItem(position, data);
        } else if (dataList != null && position <= dataList.size()) {
            dataList.add(position, data);
            getFilter().filter(filterText);
        }
    }

    @Override
    public void removeItem(int position) {
        if (filteredData == dataList) {
            super.removeItem(position);
        } else if (dataList != null && position < dataList.size()) {
            dataList.remove(position);
            getFilter().filter(filterText);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the current filter. A null list counts as empty.
        return filteredData == null ? 0 : filteredData.size();
    }

    /**
     * Called once per item for every non-empty filter. Return true to keep the item.
     */
    protected boolean isNeed(T data, String filter) {
        return true;
    }
}
