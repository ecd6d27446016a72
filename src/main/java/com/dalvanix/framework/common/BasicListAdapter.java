/*
 * Manages items and sorting like the other adapter but builds rows itself. getView inflates
 * layoutResId once per row, tags it with a ViewHolder, runs onViewCreated, then passes the holder,
 * position and item to bindData. Calls that notify re-sort with the stored comparator before
 * observers redraw. The add(T) and add(int, T) calls, and the forms given a false flag, leave
 * notifying to the caller.
 */
package com.dalvanix.framework.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvanix.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BasicListAdapter<T> extends BaseAdapter {

    public BasicListAdapter() {

    }

    /**
     * Field initializers run before a constructor body, so this assignment replaces the
     * simple_list_item_1 default whatever the field order.
     */
    public BasicListAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Backing list, returned directly by getDatas. Edits through that reference take effect only
     * when notifyDataSetChanged is next called.
     */
    private ArrayList<T> datas = new ArrayList<T>();
    private Comparator<T> mComparator;
    private int layoutResId = android.R.layout.simple_list_item_1;
    private LayoutInflater mLayoutInflater;

    public ArrayList<T> getDatas() {
        return datas;
    }


    public boolean contain(T data) {
        return datas.contains(data);
    }

    public boolean isEmpty() {
        return datas == null ? true : datas.isEmpty();
    }

    /**
     * For an empty list this compares against -1 and is false for every valid position.
     */
    public boolean isEndPosition(int position) {
        return position == getCount() - 1;
    }

    /**
     * Stores the comparator and sorts only when there are at least two items, notifying through
     * super to avoid a second sort.
     */
    public void setSortComparator(Comparator<T> mComparator) {
        this.mComparator = mComparator;
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Not stored; a later notifyDataSetChanged reapplies the stored comparator over this order.
     */
    public void sort(Comparator<T> mComparator) {
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify; the row appears only after a later notifying call.
     */
    public void add(T data) {
        this.datas.add(data);
    }

    public void add(int index, T data) {
        this.datas.add(index, data);
    }

    public void addAll(List<T> datas) {
        if (datas != null) {
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list throws here, unlike the single-argument form that skips it.
     */
    public void addAll(List<T> datas, boolean update) {
        this.datas.addAll(datas);
        if (update) {
            notifyDataSetChanged();
        }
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
        this.datas.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        this.datas.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Each element equal to data is swapped for data, so an item with changed fields but equal
     * identity replaces its stored copy. Notifies even if nothing matched.
     */
    public void update(T data) {
        if (data != null) {
            int j = getCount();
            for (int i = 0; i < j; i++) {
                if (data.equals(datas.get(i))) {
                    datas.set(i, data);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only the upper bound is checked; a negative index throws from ArrayList.set.
     */
    public void update(int index, T data) {
        if (data != null && index < getCount()) {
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
        if (update) {
            notifyDataSetChanged();
        }
    }

    /**
     * The sort must precede super.notifyDataSetChanged so the redraw reads sorted positions.
     */
    public void notifyDataSetChanged() {
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
        }
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Out-of-range positions at the top give null, which bindData then receives.
     */
    public T getItem(int position) {
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    public T get(int position) {
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    public T getLastItem() {
        return isEmpty() ? null : getItem(getCount() - 1);
    }

    /**
     * Ids are position + 1, tied to position rather than item.
     */
    public long getItemId(int position) {
        return position + 1;
    }

    /**
     * A recycled row already carries its ViewHolder, so inflation, tagging and onViewCreated
     * happen once per row. updateItemView runs on every call before bindData so the holder always
     * points at this row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater(parent, layoutResId);
            convertView.setTag(R.id.ViewHolderTagKey, new ViewHolder());
            onViewCreated(convertView);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag(R.id.ViewHolderTagKey);
        holder.updateItemView(convertView);

        bindData(holder, position, getItem(position));
        return convertView;
    }

    /**
     * Caches one row's child views by id; a holder belongs to exactly one row view.
     */
    public static class ViewHolder {

        private SparseArray<View> viewHolder = new SparseArray<View>();
        private View itemView;

        /**
         * Must run before get or getContext, which read itemView and throw while it is null.
         */
        public void updateItemView(View itemView) {
            this.itemView = itemView;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * The first lookup uses findViewById and caches the result; later calls for that id skip
         * the search. A missing id is cached as null and searched again.
         */
        public <T extends View> T get(int id) {
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = itemView.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }

        /**
         * Throws a NullPointerException if the id is not found in the row.
         */
        public TextView text(int id, String text) {
            TextView view = get(id);
            view.setText(text);
            return view;
        }

        /**
         * textRes is a string resource id, resolved by TextView.setText(int).
         */
        public TextView text(int id, int textRes) {
            TextView view = get(id);
            view.setText(textRes);
            return view;
        }

    }

    /**
     * Expects the tag under ViewHolderTagKey to be a SparseArray, so it is not for rows built by
     * getView, whose tag is a ViewHolder.
     */
    public static <T extends View> T getViewFromViewHolder(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.ViewHolderTagKey);
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(R.id.ViewHolderTagKey, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    /**
     * The inflater comes from the first parent's context and is reused; attachToRoot is false so
     * the list attaches the row.
     */
    public View inflater(ViewGroup parent, int layoutRes) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return mLayoutInflater.inflate(layoutRes, parent, false);
    }

    /**
     * Called once per newly inflated row, before its first bindData, and before the holder has an
     * itemView.
     */
    public void onViewCreated(View itemView) {

    }

    /**
     * data may be null when position is past the end of the list.
     */
    public abstract void bindData(ViewHolder holder, int position, T data);
}
