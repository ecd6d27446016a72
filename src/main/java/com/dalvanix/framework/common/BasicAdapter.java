/*
 * Holds the items of a list view and turns each position into a row through the subclass's
 * buildView. Mutating methods edit the backing list, and most then call notifyDataSetChanged,
 * which re-sorts with the stored comparator before telling observers. add(T), add(int, T) and the
 * addAll and clear forms given a false flag skip that call, so the caller must notify later. Child
 * views are cached per row in a SparseArray tag, and one LayoutInflater is built lazily from the
 * first parent seen.
 */
package com.dalvanix.framework.common;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvanix.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BasicAdapter<T> extends BaseAdapter {

    /**
     * Backing list, exposed as is by getDatas, so edits made through that reference are neither
     * sorted nor announced until notifyDataSetChanged runs.
     */
    private ArrayList<T> datas = new ArrayList<T>();
    /**
     * Once set, it is reapplied on every notifyDataSetChanged, which keeps the list sorted after
     * each notifying change.
     */
    private Comparator<T> mComparator;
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
     * With an empty list getCount() - 1 is -1, so no valid position matches.
     */
    public boolean isEndPosition(int position) {
        return position == getCount() - 1;
    }

    /**
     * Sorts at once only when there are two or more items, then notifies through super, because
     * this class's own notifyDataSetChanged would sort a second time.
     */
    public void setSortComparator(Comparator<T> mComparator) {
        this.mComparator = mComparator;
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

    /**
     * One-off sort; the comparator is not stored, so the next notifyDataSetChanged re-sorts with
     * the stored comparator, if any.
     */
    public void sort(Comparator<T> mComparator) {
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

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
     * Unlike addAll(List), a null list is not skipped and ArrayList.addAll throws a
     * NullPointerException.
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

    /**
     * When T is Integer, a call such as remove(3) resolves to remove(int) and drops index 3, not
     * the value 3.
     */
    public void remove(T data) {
        this.datas.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        this.datas.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Replaces every element equal to data with data itself. With [a1, b, a2], where a1 and a2
     * equal data, both slots take data. It notifies even when nothing matched.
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
     * Sorting comes before super.notifyDataSetChanged so observers redraw in sorted order.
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
     * Positions at or beyond the size give null, but a negative position reaches ArrayList.get and
     * throws.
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
     * Ids follow positions, not items, so they change after a sort or removal. Position 0 gives id
     * 1.
     */
    public long getItemId(int position) {
        return position + 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, getItem(position));
    }

    /**
     * The first lookup of an id runs findViewById and stores the result; later lookups read the
     * SparseArray. A null result is stored but searched again next time. The cast to T is
     * unchecked, so a wrong type fails only where the caller uses it.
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
     * attachToRoot is false, so the list view attaches the returned row itself.
     */
    public View inflater(ViewGroup parent, int layoutRes) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return mLayoutInflater.inflate(layoutRes, parent, false);
    }

    public abstract View buildView(int position, View convertView, ViewGroup parent, T data);

}
