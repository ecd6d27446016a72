/*
 * Backs an Android list adapter with an in-memory ArrayList of items and offers list-style add,
 * remove, update, sort and clear operations, several of which call notifyDataSetChanged
 * afterwards. The overridden notifyDataSetChanged re-sorts the list with the stored comparator, if
 * one is set, before telling attached views to refresh, so every notifying change leaves the list
 * in that comparator's order. getCount, getItem, get and getLastItem all read the same list, and
 * getView here returns null.
 */
package com.dalvanix.framework.common.simpleadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unused")
public class SimpleAdapter extends BaseAdapter {
    /**
     * Set by setSortComparator; while non-null, every notifyDataSetChanged call sorts data with it
     * first.
     */
    private Comparator<Object> mComparator;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Object> data = new ArrayList<>();


    /**
     * Returns the live list, not a copy, so changes made through it reach views only on the next
     * notifyDataSetChanged.
     */
    public ArrayList getData() {
        return data;
    }

    public boolean contain(Object data) {
        return this.data.contains(data);
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public boolean isEndPosition(int position) {
        return position == getCount() - 1;
    }

    public void setSortComparator(Comparator<Object> comparator) {
        mComparator = comparator;
        // Lists of zero or one item are left unsorted; passing null only clears the stored
        // comparator and keeps the current order.
        if (comparator != null && !data.isEmpty() && data.size() != 1) {
            Collections.sort(data, comparator);
            notifyDataSetChanged();
        }
    }

    public void sort(Comparator<Object> comparator) {
        if (comparator != null && data != null && !data.isEmpty() && data.size() != 1) {
            Collections.sort(data, comparator);
            // Calls super directly so the stored comparator does not re-sort after this one-off
            // sort; if a different mComparator is set, the next notifying change restores that
            // order.
            super.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify, so the view refreshes only on the next notifyDataSetChanged.
     */
    public void add(Object objects) {
        data.add(objects);
    }

    public void add(int location, Object objects) {
        data.add(location, objects);
    }

    public void addAll(List<Object> listData) {
        if (listData != null) {
            data.addAll(listData);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike addAll(List), a null list is not skipped here, and ArrayList.addAll throws
     * NullPointerException on it.
     */
    public void addAll(List<Object> listData, boolean notifyDataSetChanged) {
        data.addAll(listData);
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void addAll(int location, List<Object> listData) {
        data.addAll(location, listData);
        notifyDataSetChanged();
    }

    public void remove(Object objects) {
        // Removes only the first equal element; if none matches, the list is unchanged but views
        // are still notified.
        data.remove(objects);
        notifyDataSetChanged();
    }

    public void remove(int location) {
        data.remove(location);
        notifyDataSetChanged();
    }

    /**
     * Replaces every element equal to objects with objects itself, e.g. with [a, b, a2] where
     * a.equals(a2), update(a) gives [a, b, a]; it notifies even when nothing matched.
     */
    @SuppressWarnings("unchecked")
    public void update(Object objects) {
        if (data == null || objects == null) return;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (!objects.equals(data.get(i))) {
                continue;
            }
            data.set(i, objects);
        }
        notifyDataSetChanged();
    }


    @SuppressWarnings("unchecked")
    public void update(int location, Object objects) {
        if (data == null || objects == null) return;
        // An index at or past the end is ignored rather than appended.
        if (location >= getCount()) return;
        data.set(location, objects);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void clear(boolean notifyDataSetChanged) {
        data.clear();
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mComparator != null && data != null && !data.isEmpty() && data.size() != 1) {
            Collections.sort(data, mComparator);

        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of an exception.
        return data != null && position < data.size() ? data.get(position) : null;
    }

    public Object get(int position) {
        return data != null && position < data.size() ? data.get(position) : null;
    }

    /**
     * 返回最后一项
     */
    public Object getLastItem() {
        return isEmpty() ? null : getItem(getCount() - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are position plus one, so position 0 gets id 1 and an item's id changes when it
        // moves.
        return position + 1;
    }


}
