/*
 * Pages through images from a list of URLs in a ViewPager. The constructor builds one PhotoView
 * per URL up front, each with the same tap listener. instantiateItem attaches the view for a
 * position and starts a Glide load into it. The view itself is the page key, which
 * isViewFromObject compares by identity and destroyItem removes. clear drops both lists, so
 * getCount then reports zero.
 */
package com.norberex.ly.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageAdapter extends PagerAdapter {

	private List<String> urls;
	private List<ImageView> views;

	/**
	 * The URL list is stored without copying, and the number of views is fixed here from its size
	 * at construction.
	 */
	public ImageAdapter(Context ctx, List<String> urls, PhotoViewAttacher.OnViewTapListener listener) {
		this.urls = urls;
		final int count = this.urls.size();

		views = new ArrayList<ImageView>(count);
		for (int i = 0; i < count; i++) {
			PhotoView view = new PhotoView(ctx);
			view.setOnViewTapListener(listener);

			views.add(view);
		}
	}

	public void clear() {
		if (urls != null) {
			// This empties the list that was passed to the constructor, and the caller also holds
			// that list.
			urls.clear();
			urls = null;
		}
		if (views != null) {
			views.clear();
			views = null;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager viewPager = (ViewPager) container;
		// The same prebuilt view is reused each time this position is shown, and its image is
		// loaded again each time.
		ImageView view = views.get(position);
		viewPager.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

		Glide.with(container.getContext()).load(urls.get(position)).error(R.drawable.ic_banner_place_holder).placeholder(R.drawable.ic_banner_place_holder).into(view);

		return view;
	}
}
