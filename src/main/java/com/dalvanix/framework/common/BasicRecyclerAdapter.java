/*
 * Backs a RecyclerView with an in-memory ArrayList of items and inflates one layout for every row.
 * Subclasses supply bindData, which onBindViewHolder calls with the holder, position and item
 * after it wires a per-holder click listener that forwards to the adapter-level listener. Most
 * list mutators change the backing list and then call notifyDataSetChanged, so the whole list is
 * redrawn. The add methods and the overloads given update=false leave the refresh to the caller.
 * The layout id must be set before the first view is created.
 */
package com.dalvanix.framework.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BasicRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Backing list, returned as-is by getDatas, so edits made through that reference bypass every
     * refresh call here.
     */
    private ArrayList<T> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mLayoutInflater;
    /**
     * Stays -1 until it is set through the constructor or setLayoutRes; onCreateViewHolder
     * inflates whatever value is held at that moment.
     */
    private int layoutResId = -1;
    private Comparator<T> mComparator;

    public BasicRecyclerAdapter() {
    }

    public BasicRecyclerAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // Redraws existing rows, although the row wrappers read this field at click time, so
        // clicks pick up the new listener either way.
        notifyDataSetChanged();
    }

    public void setLayoutRes(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public abstract void bindData(ViewHolder holder, int position, T data);

    public ArrayList<T> getDatas() {
        return datas;
    }

    public boolean contain(T data) {
        return datas.contains(data);
    }

    public boolean isEmpty() {
        return datas == null ? true : datas.isEmpty();
    }

    public boolean isEndPosition(int position) {
        return position == getItemCount() - 1;
    }

    public void setSortComparator(Comparator<T> mComparator) {
        // The comparator is applied once, at this call; items added afterwards keep their
        // insertion order.
        this.mComparator = mComparator;
        //列表为空或只有一项时，不排序也不刷新
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

    public void sort(Comparator<T> mComparator) {
        //列表为空或只有一项时，不排序也不刷新
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

    public void add(T data) {
        // No refresh here; call notifyDataSetChanged after a batch of adds.
        datas.add(data);
    }

    public void add(int index, T data) {
        datas.add(index, data);
    }

    public void addAll(List<T> datas) {
        if (datas != null) {
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> datas, boolean update) {
        this.datas.addAll(datas);
        if (update)
            notifyDataSetChanged();
    }

    public void addAll(int index, List<T> datas) {
        this.datas.addAll(index, datas);
        notifyDataSetChanged();
    }

    public void addAll(T... datas) {
        addAll(Arrays.asList(datas));
    }

    public void addAll(int index, T... datas) {
        addAll(index, Arrays.asList(datas));
    }

    public void remove(T data) {
        datas.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    public void update(T data) {
        if (data != null) {
            // Every element equal to data under equals() is replaced, not just the first, and the
            // list is refreshed even if none matched.
            for (int i = 0, j = getItemCount(); i < j; i++) {
                if (data.equals(datas.get(i))) {
                    datas.set(i, data);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void update(int index, T data) {
        // Null data, or an index at or past the end, is ignored without a refresh.
        if (data != null && index < getItemCount()) {
            datas.set(index, data);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void clear(boolean update) {
        datas.clear();
        if (update)
            notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Positions at or beyond the size give null; for example, position 3 on a three-item list
        // gives null.
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    public T get(int position) {
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    public T getLastItem() {
        return isEmpty() ? null : getItem(getItemCount() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        onViewCreate(view);
        return new ViewHolder(view);
    }

    public void onViewCreate(View view) {
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions shifted by one, so position 0 gets id 1, and an item's id changes
        // whenever it moves.
        return position + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The first bind of a holder creates its wrapper listener; later binds reuse it and only
        // record the new position, so each holder keeps one listener for its life.
        if (holder.getOnItemClickListener() == null)
            holder.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(itemView, position);
                }
            }, position);
        else
            holder.setOnItemClickListener(holder.getOnItemClickListener(), position);
        // Binding runs after the click wiring, so bindData can replace the row's click listener if
        // it needs different behaviour.
        bindData(holder, position, getItem(position));
    }

    /**
     * Holds the row view and position recorded by set() and passes them to onItemClick on a click,
     * ignoring the View argument of onClick.
     */
    public abstract static class OnItemClickListener implements View.OnClickListener {
        private View itemView;
        private int position;

        protected void set(View itemView, int position) {
            this.itemView = itemView;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClick(itemView, position);
        }

        public abstract void onItemClick(View itemView, int position);
    }
}
