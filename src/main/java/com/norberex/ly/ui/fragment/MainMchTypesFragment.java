/*
 * Shows one page of merchant types in a grid, each cell with an icon loaded by Glide and the type
 * name, taken from the types array given as a fragment argument. onCreateView reuses an already
 * injected root view by first detaching it from its old parent, and init fills the adapter only
 * while it is empty, so rebuilding the page's view does not add the types twice. Tapping a cell
 * opens the merchant list for the type at that position.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.MerchantType;
import com.norberex.ly.ui.activities.merchant.TypedMerchantListActivity_;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.zhy.autolayout.utils.AutoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main_types)
public class MainMchTypesFragment extends BasicSupportFragment {
    @ViewById
    View root;
    @ViewById
    GridView mTypeGridView;

    @FragmentArg
    MerchantType[] types;

    /**
     * Adapter cells are inflated and auto-sized only when no recycled view is passed in; recycled
     * views only get their icon and name rebound.
     */
    private BasicAdapter<MerchantType> typeAdapter = new BasicAdapter<MerchantType>() {

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, MerchantType data) {
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_main_mch_type);
                AutoUtils.autoSize(convertView);
            }

            ImageView iconImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mTypeIconImageView);
            String mMerchantType = data.icon;

            Glide.with(MainMchTypesFragment.this).load(mMerchantType).placeholder(R.mipmap.ic_placeholder_circle).into(iconImageView);

            TextView mTypeDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mTypeDescTextView);
            mTypeDescTextView.setText(data.name);
            return convertView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 复用已创建的视图，先将其从原父布局中移除
        View root = null;
        // A view can have only one parent, so a reused root must be removed from its old parent
        // before it is returned and attached again.
        if (this.root != null) {
            ViewParent parent = this.root.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(this.root);
            }
            root = this.root;
        } else {
            root = super.onCreateView(inflater, container, savedInstanceState);
        }
        return root;
    }

    @AfterViews
    public void init() {
        // Fills the adapter only when empty, so entries from an earlier pass are not repeated.
        if (typeAdapter.getCount() == 0) {
            typeAdapter.addAll(types);
        }
        mTypeGridView.setAdapter(typeAdapter);
        mTypeGridView.setSelector(R.drawable.selector_white_bg);
        mTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes types directly, which works because the adapter was filled
                // from that array in the same order.
                TypedMerchantListActivity_.intent(root.getContext()).type(types[position]).start();
            }
        });
    }
}
