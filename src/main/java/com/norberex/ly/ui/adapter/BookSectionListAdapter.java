/*
 * Lists a book's sections as plain text rows, and tapping one opens the reader at that section.
 * The book's full section model is not part of the list data. It must be supplied through
 * setBookSectionModel before a tap, because onClickListener passes the stored field, which is null
 * if it was never set.
 */
package com.norberex.ly.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysarel.refreshlayout.adapter.BaseRecyclerViewAdapter;
import com.norberex.ly.R;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.ui.activities.book.ReadActivity_;

import java.util.List;

public class BookSectionListAdapter extends BaseRecyclerViewAdapter<BookSectionModel.SectionBean> {


    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    private BookSectionModel bookSectionModel;

    public BookSectionListAdapter(Context context, List<BookSectionModel.SectionBean> datas) {
        super(context, datas);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is the same kind, so createHolder ignores viewType and always inflates the
        // item layout.
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = getInflater().inflate(R.layout.a_book_section_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void bindData(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder gridViewHolder = (ItemViewHolder) holder;
        gridViewHolder.bindData(getDataList().get(position));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mSectionText)
        TextView mSectionText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(BookSectionModel.SectionBean data) {
            mSectionText.setText(data.getSection());
            // Set on each bind because recycled holders show other sections; the lambda captures
            // the section bound now.
            itemView.setOnClickListener(v -> onClickListener(data));
        }
    }

    public void onClickListener(BookSectionModel.SectionBean data) {
        // The reader gets the stored book model, the tapped section and isCollected false.
        ReadActivity_.intent(getContext())
                .bookSectionModel(bookSectionModel)
                .sectionBean(data)
                .isCollected(false)
                .start();
    }

    public void setBookSectionModel(BookSectionModel bookSectionModel) {
        this.bookSectionModel = bookSectionModel;
    }
}
