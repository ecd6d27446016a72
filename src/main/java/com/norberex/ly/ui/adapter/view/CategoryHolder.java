/*
 * Renders one chapter row of a section list, showing the chapter title and a price label that
 * reads unbought, bought or free. The adapter can then highlight the current chapter through
 * setSelectedChapter.
 */
package com.norberex.ly.ui.adapter.view;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.ui.base.adapter.ViewHolderImpl;

public class CategoryHolder extends ViewHolderImpl<BookSectionModel.SectionBean> {

    private TextView mTvChapter;
    private TextView mTvPrice;

    @Override
    public void initView() {
        mTvChapter = findById(R.id.category_tv_chapter);
        mTvPrice = findById(R.id.category_tv_price);
    }

    @Override
    public void onBind(BookSectionModel.SectionBean value, int pos) {

        // Holders are reused, so the highlight from setSelectedChapter is cleared first; without
        // this, a recycled row would keep another chapter's red selected state.
        mTvChapter.setSelected(false);
        mTvChapter.setTextColor(ContextCompat.getColor(getContext(), R.color.nb_text_default));

        mTvChapter.setText(value.getSection());
        // A price of 0 or less counts as free. Otherwise isIsPay chooses between the gray unbought
        // label and the red bought label.
        if (value.getPrice() > 0) {
            if (!value.isIsPay()) {
                mTvPrice.setText("未购");
                mTvPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_9));
            } else {
                mTvPrice.setText("已购");
                mTvPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.light_red));
            }
        } else {
            mTvPrice.setText("免费");
            mTvPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.light_red));
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_category;
    }

    /**
     * Call this after onBind for the current row, because onBind resets the selection and color.
     */
    public void setSelectedChapter(){
        mTvChapter.setTextColor(ContextCompat.getColor(getContext(), R.color.light_red));
        mTvChapter.setSelected(true);
    }
}
