/*
 * Shows one row per ReadCurrency entry in a RecyclerView. createHolder inflates the row layout and
 * wraps it in an ItemViewHolder, and bindData passes the entry at that position to the holder. The
 * holder fills the amount, bean count and coupon texts and sets a click handler. A tap goes
 * through onClickListener, which hands the entry's id to the hosting RechargeActivity.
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
import com.norberex.ly.mvp.model.AmountAndReadCurrencyModel;
import com.norberex.ly.ui.activities.book.RechargeActivity;

import java.util.List;

public class RechargeListAdapter extends BaseRecyclerViewAdapter<AmountAndReadCurrencyModel.ReadCurrency> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;

    public RechargeListAdapter(Context context, List<AmountAndReadCurrencyModel.ReadCurrency> datas) {
        super(context, datas);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_ITEM, so createHolder builds the same holder whatever
        // viewType it receives.
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        final View itemView = getInflater().inflate(R.layout.a_recharge_list_item, parent, false);
        return new ItemViewHolder(itemView);

    }

    @Override
    public void bindData(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder gridViewHolder = (ItemViewHolder) holder;
        gridViewHolder.bindData(getDataList().get(position));

    }

    /**
     * Casts the adapter's context to RechargeActivity, so the adapter must be created with that
     * activity as its context or a tap throws ClassCastException.
     */
    public void onClickListener(AmountAndReadCurrencyModel.ReadCurrency data){
        ((RechargeActivity)getContext()).onRecharge(data.getId());
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.mBalanceText)
        TextView mBalanceText;
        @BindView(R.id.mPriceText)
        TextView mPriceText;
        @BindView(R.id.mCouponText)
        TextView mCouponText;

        public ItemViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }


        public void bindData(AmountAndReadCurrencyModel.ReadCurrency data) {
            // Concatenating with an empty string turns the amount into its text form.
            mBalanceText.setText(data.getAmount() + "");
            mPriceText.setText(data.getReadBeanNumber() + "贝壳币");
            mCouponText.setText("含" + data.getReadBeanCoupon() + "贝壳币红包");
            // The listener is replaced on every bind, so a recycled row reports the entry it
            // currently shows.
            itemView.setOnClickListener(v -> onClickListener(data));
        }

    }

}
