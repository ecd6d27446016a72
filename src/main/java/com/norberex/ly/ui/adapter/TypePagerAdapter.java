/*
 * Splits a flat list of Type entries into ViewPager pages, each a GridView of onePageSize cells in
 * numColumns columns. instantiateItem builds one GridView per page and backs it with a TypeAdapter
 * that holds that page's slice. Adapters are kept by page index and reused when a page is rebuilt.
 * setData replaces the list, and notifyDataSetChanged refreshes the pager and every kept grid
 * adapter, while POSITION_NONE makes the pager rebuild all pages.
 */
package com.norberex.ly.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.Type;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TypePagerAdapter extends PagerAdapter {

    /**
     * setData copies the entries in, so later changes to the caller's list do not reach the pager
     * until setData is called again.
     */
    private ArrayList<Type> data = new ArrayList<>();

    private LinkedList<TypeAdapter> adapters = new LinkedList<>();

    private int numColumns = 4;

    /**
     * This is numColumns times numLines. It must be above zero because getCount divides by it.
     */
    private int onePageSize = 8;

    private int itemLayoutRes = R.layout.item_mall_commodity_type;

    public TypePagerAdapter(int numColumns, int numLines) {
        this.numColumns = numColumns;
        this.onePageSize = numColumns * numLines;
    }

    public TypePagerAdapter(int numColumns, int numLines,int itemLayoutRes) {
        this.numColumns = numColumns;
        this.onePageSize = numColumns * numLines;
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setData(List<Type> data) {
        this.data.clear();
        this.data.addAll(data);

        notifyDataSetChanged();
    }

    public ArrayList<Type> getData() {
        return data;
    }

    private View.OnClickListener mOnItemClickLister;

    public void setOnItemClickLister(View.OnClickListener listener) {
        this.mOnItemClickLister = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        for (TypeAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        final int size = data.size();
        // Rounds up: 10 entries with 8 per page give one full and one partial page, so 2, and an
        // empty list gives 0 pages.
        return size % onePageSize == 0 ? size / onePageSize : size / onePageSize + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        GridView view = new GridView(container.getContext());
        view.setPadding(0, 0, 0, 0);
        view.setNumColumns(numColumns);

        int startIndex = onePageSize * position;
        int endIndex = startIndex + onePageSize;
        // The end is clamped to the list size. On the last page of 10 entries with 8 per page, the
        // slice runs from 8 to 10.
        endIndex = endIndex > data.size() ? data.size() : endIndex;

        TypeAdapter adapter;
        if (position < adapters.size() && adapters.get(position) != null) {
            adapter = adapters.get(position);
            // A reused adapter is emptied before the new slice is added, so it never holds items
            // from an earlier build.
            adapter.clear();
        } else {
            adapter = new TypeAdapter();
            // Pages may be created out of order; any gap before position is filled with empty slots.
            while (adapters.size() <= position) {
                adapters.add(null);
            }
            adapters.set(position, adapter);
        }
        adapter.addAll(data.subList(startIndex, endIndex));
        view.setAdapter(adapter);

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        GridView view = (GridView) object;
        BasicAdapter adapter = (BasicAdapter) view.getAdapter();
        if (adapter != null) {
            // The grid's adapter stays in adapters and is only emptied here, so it can be reused
            // if this page is created again.
            adapter.clear();
        }
        view.setAdapter(null);
        container.removeView(view);
    }

    private class TypeAdapter extends BasicAdapter<Type> {

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, Type data) {

            if (convertView == null) {

                convertView = inflater(parent, itemLayoutRes);

                AutoUtils.autoSize(convertView);
            }

            ImageView mTypeIconImageView = getViewFromViewHolder(convertView, R.id.mTypeIconImageView);
            String icon = data.getIcon();
            Glide.with(parent.getContext())
                    .load(icon)
                    .placeholder(R.mipmap.ic_placeholder_circle)
                    .into(mTypeIconImageView);

            TextView mTypeDescTextView = getViewFromViewHolder(convertView, R.id.mTypeDescTextView);
            mTypeDescTextView.setText(data.getName());

            // The cell's tag is its Type, so the one shared click listener reads the entry from
            // the view it receives.
            convertView.setTag(data);
            convertView.setOnClickListener(mOnItemClickLister);

            return convertView;
        }
    }
}
