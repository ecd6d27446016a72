/*
 * Shows one list of BookModel rows that mixes section headings and books; a row is a heading when
 * its id parses to zero or less. The heading with id -1 holds an edit toggle, and the isEdit flag
 * it flips is read by every book row on the next full rebind to show or hide a delete icon for
 * history entries. Tapping a book sends a user who is not logged in to login; otherwise it fetches
 * the book's sections and opens the reader at the saved or first section. Tapping the delete icon
 * calls the clear-history URL and, on success, drops that row and refreshes.
 */
package com.norberex.ly.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sysarel.refreshlayout.adapter.BaseRecyclerViewAdapter;
import com.norberex.ly.R;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.Response;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.api.service.RetrofitService;
import com.norberex.ly.bean.User;
import com.norberex.ly.mvp.model.BookModel;
import com.norberex.ly.mvp.model.BookSectionDetailModel;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.ui.activities.book.ReadActivity_;
import com.norberex.ly.ui.activities.user.LoginActivity;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.utils.LogUtil;
import com.norberex.ly.utils.ToastUtil;
import com.norberex.ly.utils.UiUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookListAdapter extends BaseRecyclerViewAdapter<BookModel> {


    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Shared by all holders: the edit toggle writes it and each book row reads it in bindData.
     */
    private boolean isEdit;

    public BookListAdapter(Context context, List<BookModel> datas) {
        super(context, datas);
    }

    public boolean isTitle(int position) {
        // The id is parsed on every call, so each id in the list must be a numeric string or this
        // throws NumberFormatException; for example "0" and "-1" give headings and "57" gives a
        // book.
        String type = getDataList().get(position).getId();
        return Integer.parseInt(type) <= 0;
    }


    @Override
    public int getItemViewType(int position) {
        return isTitle(position) ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // holder stays null for any view type other than the two constants, but getItemViewType
        // only ever returns those two.
        if (viewType == TYPE_TITLE) {
            View itemView = getInflater().inflate(R.layout.f_book_list_title, parent, false);
            holder = new TitleViewHolder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = getInflater().inflate(R.layout.f_book_list_item, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void bindData(RecyclerView.ViewHolder holder, int position) {
        // The cast is chosen by the holder's view type, which matches the class that createHolder
        // built for that same type.
        if (holder.getItemViewType() == TYPE_TITLE) {
            TitleViewHolder bannerViewHolder = (TitleViewHolder) holder;
            bannerViewHolder.bindData(getDataList().get(position));
        } else if (holder.getItemViewType() == TYPE_ITEM) {
            ItemViewHolder gridViewHolder = (ItemViewHolder) holder;
            gridViewHolder.bindData(getDataList().get(position));
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mTitleText)
        TextView mTitleText;
        @BindView(R.id.mEditText)
        TextView mEditText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(BookModel model) {
            mTitleText.setText(model.getBookName());
            // Only the heading with id exactly -1 shows the edit button; other headings, such as
            // id 0, hide it as INVISIBLE so the row keeps its layout space.
            if (Integer.parseInt(model.getId()) == -1) {
                mEditText.setVisibility(View.VISIBLE);
                // The label names what the next tap will do: outside edit mode a tap switches to
                // the finished text, and in edit mode it switches back to the edit text, and only
                // then is isEdit flipped.
                mEditText.setOnClickListener(v -> {
                    if (!isEdit) {
                        mEditText.setText(getContext().getString(R.string.book_finished_text));
                    } else {
                        mEditText.setText(getContext().getString(R.string.book_edit_text));
                    }
                    isEdit = !isEdit;
                    onEditListener();
                });
            } else {
                mEditText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onEditListener() {
        // A full refresh is needed because the flag changes the delete icon on every book row, not
        // just one position.
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mBookName)
        TextView mBookName;
        @BindView(R.id.mBookImg)
        ImageView mBookImg;
        @BindView(R.id.mBookAuthor)
        TextView mBookAuthor;
        @BindView(R.id.mDeleteHistoryImg)
        ImageView mDeleteHistoryImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(BookModel data) {
            mBookName.setText(data.getBookName());
            // A positive history id marks a reading-history entry, so the second line shows the
            // last section read instead of the author.
            if (data.getHistoryId() > 0) {
                mBookAuthor.setText(data.getSection());
            } else {
                mBookAuthor.setText(data.getAuthor());
            }

            // The cover is one third of the screen width, since the dip offset is 0, and 5/4 of
            // that in height; for example a 1080 px screen gives 360 by 450.
            int w = (UiUtils.getScreenWidth(getContext()) - UiUtils.dip2px(getContext(), 0)) / 3;
            int h = w * 5 / 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            mBookImg.setLayoutParams(params);

            // The same placeholder is shown both while loading and when the load fails.
            Glide.with(getContext())
                    .load(data.getThumbnail())
                    .placeholder(R.drawable.ic_placehoder)
                    .error(R.drawable.ic_placehoder)
                    .into(mBookImg);
            // Listeners are set on every bind because a recycled holder shows other books; each
            // lambda captures the data of this bind.
            itemView.setOnClickListener(v -> onClickListener(data));
            // The delete icon appears only in edit mode and only for history rows; GONE keeps it
            // from taking space otherwise.
            if (isEdit) {
                if (data.getHistoryId() > 0) {
                    mDeleteHistoryImg.setVisibility(View.VISIBLE);
                } else {
                    mDeleteHistoryImg.setVisibility(View.GONE);
                }
            } else {
                mDeleteHistoryImg.setVisibility(View.GONE);
            }
            // getAdapterPosition is read at tap time and passed along, but onSuccess removes the
            // row by history id instead.
            mDeleteHistoryImg.setOnClickListener(v -> onDeleteHistoryListener(data.getHistoryId(), getAdapterPosition()));
        }
    }

    public void onClickListener(BookModel data) {
        // A null user means no one is logged in, so the login screen opens and no request is made.
        if (User.get() == null) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
        } else {
            getSectionList(data);
        }
    }

    public void onDeleteHistoryListener(int historyId, int position){
        LoadDialog loadDialog = new LoadDialog(getContext(), false);
        // Each of onFailed, onSuccess and onComplete dismisses this dialog, so it closes whichever
        // way the request ends.
        loadDialog.show();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // The history id fills the placeholder in the clear-history URL; the response body is
        // never read, as only success or failure matters.
        String url = String.format(UrlContants.BOOK_CLEAR_HISTORY
                , historyId);
        LogUtil.e("onDeleteHistoryListener.url = " + url);
        Observable<Response<BookSectionDetailModel>> call = retrofitService.getSectionDetailList(url);
        // The request runs on the IO scheduler, and results come back on the main thread so the
        // dialog, toast and adapter can be touched.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<Response<BookSectionDetailModel>>() {
                    @Override
                    public void onFailed(int type, Throwable e, Response<BookSectionDetailModel> value) {
                        loadDialog.dismiss();
                        // A failure shows the throwable's message as a short toast and leaves the
                        // list unchanged.
                        ToastUtil.showToastShort(getContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<BookSectionDetailModel> value) {
                        loadDialog.dismiss();
                        // Removes the row whose history id was cleared, looked up now rather than
                        // by the position captured at click.
                        for (int i = 0; i < getDataList().size(); i++) {
                            if (getDataList().get(i).getHistoryId() == historyId) {
                                getDataList().remove(i);
                                break;
                            }
                        }
                        // The refresh also runs when no row matched, for example if the list was
                        // replaced while the request was in flight.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        loadDialog.dismiss();
                    }
                });
    }

    private void getSectionList(BookModel data) {
        LoadDialog loadDialog = new LoadDialog(getContext(), false);
        loadDialog.show();
        RetrofitService retrofitService = RetrofitUtil.createApi(RetrofitService.class);
        // The book id fills the placeholder in the section-list URL.
        String url = String.format(UrlContants.BOOK_SECTION_LIST
                , data.getId());
        LogUtil.e("getSectionList.url = " + url);
        Observable<Response<BookSectionModel>> call = retrofitService.getSectionList(url);
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<Response<BookSectionModel>>() {
                    @Override
                    public void onFailed(int type, Throwable e, Response<BookSectionModel> value) {
                        loadDialog.dismiss();
                        ToastUtil.showToastShort(getContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<BookSectionModel> value) {
                        loadDialog.dismiss();
                        BookSectionModel.SectionBean sectionBean;
                        // History entries resume at their saved section; other books start at the
                        // first section, or null if the list is empty.
                        if (data.getHistoryId() > 0) {
                            // matchSectionBean returns null when the saved section id is not in
                            // the list, so the reader can start with a null section, as it does
                            // for an empty list.
                            sectionBean = matchSectionBean(data.getSectionId(), value.getData().getSectionList());
                        } else if (!value.getData().getSectionList().isEmpty()) {
                            sectionBean = value.getData().getSectionList().get(0);
                        } else {
                            sectionBean = null;
                        }
                        // The reader gets the whole section model together with the chosen
                        // section, and isCollected is always false from this list.
                        ReadActivity_.intent(getContext())
                                .bookSectionModel(value.getData())
                                .sectionBean(sectionBean)
                                .isCollected(false)
                                .start();
                    }

                    @Override
                    public void onComplete() {
                        loadDialog.dismiss();
                    }
                });
    }

    /**
     * 匹配章节
     */
    private BookSectionModel.SectionBean matchSectionBean(int sectionId, List<BookSectionModel.SectionBean> sectionBeanList) {
        // Linear scan that returns the first section whose id equals sectionId; a null list, an
        // empty list or no match all give null.
        if (sectionBeanList != null && !sectionBeanList.isEmpty()) {
            for (BookSectionModel.SectionBean bean : sectionBeanList) {
                if (sectionId == bean.getSectionId()) {
                    return bean;
                }
            }
        }
        return null;
    }

}
