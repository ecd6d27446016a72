/*
 * Splits merchant types into pages of ten and gives each page a fragment built from that page's
 * slice, passed as an array. getCount rounds the page count up. getItem repeats the same rounding
 * so it can spot the last page, which takes the remainder.
 */
package com.norberex.ly.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberex.ly.bean.MerchantType;
import com.norberex.ly.ui.fragment.MainMchTypesFragment_;

import java.util.List;

public class PagedMchTypeAdapter extends FragmentPagerAdapter {

	private List<MerchantType> types;

	public PagedMchTypeAdapter(FragmentManager fm, List<MerchantType> types) {
		super(fm);
		this.types = types;
	}

	@Override
	public Fragment getItem(int position) {
		final int size = types.size();
		// With 23 types, 23 / 10 is 2 with remainder 3, so there are 3 pages: pages 0 and 1 take
		// ten each, and page 2 takes subList(20, 23).
		int totalPage = size / 10;
		if (size % 10 != 0) {
			totalPage += 1;
		}
		List<MerchantType> pagedTypeList;
		if (position == totalPage - 1) {
			pagedTypeList = types.subList(position * 10, size);
		} else {
			pagedTypeList = types.subList(position * 10, (position + 1) * 10);
		}
		// subList is a view backed by the original list, so it is copied into an array before
		// being handed to the fragment builder.
		MerchantType[] pagedTypeArray = new MerchantType[pagedTypeList.size()];
		pagedTypeList.toArray(pagedTypeArray);

		return MainMchTypesFragment_.builder().types(pagedTypeArray).build();
	}

	@Override
	public int getCount() {
		int totalPage = 0;
		// A null or empty list gives zero pages.
		if (types != null && types.size() != 0) {
			final int size = types.size();
			final int hasRemainder = size % 10;
			if (hasRemainder == 0) {
				totalPage = size / 10;
			} else {
				totalPage = (size / 10) + 1;
			}
		}
		return totalPage;
	}
}
