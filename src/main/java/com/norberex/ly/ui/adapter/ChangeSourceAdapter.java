/*
 * Fills each row of a source-switch list with a site's name and that site's section text. The row
 * layout id is passed in by the caller, and convert fills the two text views for one item.
 */
package com.norberex.ly.ui.adapter;

import android.content.Context;

import com.norberex.ly.R;
import com.norberex.ly.mvp.model.BookSectionDetailModel;
import com.norberex.ly.ui.adapter.base.BaseViewHolder;
import com.norberex.ly.ui.adapter.base.CommonAdapter;

import java.util.List;

public class ChangeSourceAdapter extends CommonAdapter<BookSectionDetailModel.SectionDetailBean.SitenameListBean> {


    public ChangeSourceAdapter(Context context, List<BookSectionDetailModel.SectionDetailBean.SitenameListBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, BookSectionDetailModel.SectionDetailBean.SitenameListBean item, int position) {
        holder.setViewText(R.id.tv_sitename, item.getSitename());
        holder.setViewText(R.id.tv_section, item.getSection());
    }
}
