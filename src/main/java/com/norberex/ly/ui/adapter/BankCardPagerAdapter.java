/*
 * RecyclerView adapter that shows bank cards, filling each item with a BankCard's account, owner
 * name and bank name over a background taken from a fixed set of five images. Callers pass data in
 * through setBankCards, which copies it into the adapter's own list. getItem and remove read or
 * delete entries by position. Every change triggers a full notifyDataSetChanged refresh, and
 * ViewHolder looks up the item's four views once per inflated item.
 */
package com.norberex.ly.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.BankCard;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardPagerAdapter extends RecyclerView.Adapter<BankCardPagerAdapter.ViewHolder> {

    private List<BankCard> bankCards = new ArrayList<>();
    /**
     * Backgrounds cycle by position modulo the array length: with five entries, position 7 gets
     * index 2, the orange image.
     */
    private int[] mBankCardRes = new int[]{
            R.mipmap.pic_bank_blue,
            R.mipmap.pic_bank_green,
            R.mipmap.pic_bank_orange,
            R.mipmap.pic_bank_purple,
            R.mipmap.pic_bank_red
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params on the item XML's root are not applied;
        // AutoUtils.autoSize then adjusts the view before it is wrapped in a holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_card_model, null);
        AutoUtils.autoSize(view);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BankCard data = bankCards.get(position);
        holder.root.setBackgroundResource(mBankCardRes[position % mBankCardRes.length]);
        holder.mBankCardIdTextView.setText(data.getBankAccount());
        holder.mBankCardOwnerNameTextView.setText(data.getRealName());
        holder.mBankCardOwnToBankTextView.setText(data.getBankName());
    }

    @Override
    public int getItemCount() {
        return bankCards == null ? 0 : bankCards.size();
    }

    public BankCard getItem(int position) {
        // Only the upper bound is checked: an index past the end gives null, while a negative
        // index reaches List.get and throws.
        return bankCards != null && position <= bankCards.size() - 1 ? bankCards.get(position) : null;
    }

    /**
     * Returns the removed card, or null for an index past the end; the full refresh rebinds every
     * item, so the cards after the removed one take the background of their new position.
     */
    public BankCard remove(int position) {
        if (bankCards != null && position <= bankCards.size() - 1) {
            BankCard result = bankCards.remove(position);
            notifyDataSetChanged();
            return result;
        }
        return null;
    }

    /**
     * Clears and refills the internal list instead of keeping the caller's list, so later edits to
     * the argument need another call to show. A null argument makes addAll throw after the old
     * items were already cleared.
     */
    public void setBankCards(List<BankCard> bankCards) {
        this.bankCards.clear();
        this.bankCards.addAll(bankCards);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView mBankCardIdTextView;
        TextView mBankCardOwnToBankTextView;
        TextView mBankCardOwnerNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            mBankCardIdTextView = (TextView) itemView.findViewById(R.id.mBankCardIdTextView);
            mBankCardOwnToBankTextView = (TextView) itemView.findViewById(R.id.mBankCardOwnToBankTextView);
            mBankCardOwnerNameTextView = (TextView) itemView.findViewById(R.id.mBankCardOwnerNameTextView);
        }

    }

}
