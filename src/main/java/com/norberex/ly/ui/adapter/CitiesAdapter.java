/*
 * Shows cities in a list with sticky letter headers, grouped by the first character of each city's
 * pinyin, and highlights one selected position. addAll builds two parallel lists, one of group
 * start rows and one of upper-cased letters, and this assumes the data arrives sorted so that
 * equal first letters are adjacent. getStickyPosition maps a letter's index in getStickyLetterList
 * to its first row.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.City;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CitiesAdapter extends BasicAdapter<City> implements StickyListHeadersAdapter {

    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int selectedIndex = -1;

    private LinkedList<Integer> mStickyStartIndexList = new LinkedList<>();
    private LinkedList<String> mStickyLetterList = new LinkedList<>();

    @Override
    public void addAll(List<City> datas) {
        super.addAll(datas);
        // 生成每一字母所代表的列表中的起始位置
        if (null != datas && !datas.isEmpty() && mStickyStartIndexList.isEmpty()) {
            mStickyStartIndexList.add(0);
            mStickyLetterList.add(String.valueOf(getItem(0).city_pinyin.charAt(0)).toUpperCase());
            int j = getCount();
            for (int i = 1; i < j; i++) {
                // Raw chars are compared, so case matters. For example, pinyin "beijing",
                // "baoding", "changsha" give starts 0 and 2 and letters B and C. Each city_pinyin
                // must be non-empty, or charAt throws.
                if (getItem(i).city_pinyin.charAt(0) != getItem(i - 1).city_pinyin.charAt(0)) {
                    mStickyStartIndexList.add(i);
                    mStickyLetterList.add(String.valueOf(getItem(i).city_pinyin.charAt(0)).toUpperCase());
                }
            }
        }
    }

    public LinkedList<String> getStickyLetterList() {
        return mStickyLetterList;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, City data) {

        if (null == convertView) {
            convertView = inflater(parent, R.layout.item_address);
            AutoUtils.autoSize(convertView);
        }

        TextView mAddressNameTextView = getViewFromViewHolder(convertView, R.id.mAddressNameTextView);
        mAddressNameTextView.setText(data.city_name);
        // The colour is set in both branches because reused views may still carry the highlight
        // from another position.
        if (selectedIndex == position){
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_red_text_and_border));
        }else {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_text_color_5a5a5a));
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = inflater(parent, R.layout.item_address_header);
            AutoUtils.autoSize(convertView);
        }

        TextView mAddressNameTextView = getViewFromViewHolder(convertView, R.id.mAddressNameTextView);
        // The header text is the upper-cased first pinyin letter, which matches the grouping in
        // getHeaderId apart from case.
        mAddressNameTextView.setText(getItem(position).city_pinyin.substring(0, 1).toUpperCase());
        if (selectedIndex == position){
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_red_text_and_border));
        }else {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_text_color_5a5a5a));
        }

        return convertView;
    }

    public int getStickyPosition(int position) {
        // The argument is a group index into the letter list, not a row; an index out of range
        // throws.
        return mStickyStartIndexList.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // The char is widened to long, so rows that share a first character share a header id and
        // get one header for the run.
        return getItem(position).city_pinyin.charAt(0);
    }
}
