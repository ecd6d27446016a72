/*
 * Full-screen image gallery opened with a list of image references and a starting index passed as
 * extras. It shows an "n/total" counter and closes on a tap on any image. An empty or missing list
 * shows a toast and closes at once. ImageAdapter renders the pages, and the activity listens for
 * page changes to update the counter.
 */
package com.norberex.ly.ui.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.ui.adapter.ImageAdapter;
import com.dalvanix.framework.context.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoViewAttacher;

@EActivity(R.layout.activity_images)
public class ImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @Extra
    int position = 0;

    @Extra
    ArrayList<String> data;

    @ViewById
    ViewPager mViewPager;

    @ViewById
    TextView mIndicatorTextView;

    private ImageAdapter adapter;

    @AfterViews
    public void init() {
        if (data == null || data.isEmpty()) {
            ToastUtils.show(getApplicationContext(), "没有要显示的图片");
            finish();
            return;
        }

        // The counter first reads 1/total. When the starting position is not 0, the setCurrentItem
        // call below fires onPageSelected, which corrects it. For example, position 2 of 5 shows
        // "3/5".
        mIndicatorTextView.setText(String.format("%d/%d", 1, data.size()));
        adapter = new ImageAdapter(this, data, new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        mViewPager.setAdapter(adapter);
        // The listener is attached before the page is set, so the initial jump updates the
        // counter.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image list and the adapter's contents on destroy and drops both references.
        if(data != null) {
            data.clear();
            data = null;
        }
        if(adapter != null){
            adapter.clear();
            adapter = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages are 0-based and the counter is 1-based, so position + 1 is shown over the total
        // count.
        mIndicatorTextView.setText(String.format("%d/%d", position + 1, data.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
