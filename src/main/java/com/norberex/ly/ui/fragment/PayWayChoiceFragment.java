/*
 * Hosts a list of payment options that the caller fills one type at a time, and reports which
 * option the user taps. onCreateView builds the adapter and the list and keeps the root view, so
 * addPayWay, setMoney, setBackgroundResource and the getters all need the view to exist first. A
 * tap marks the row as checked in the adapter and passes that row's PayType to the registered
 * listener. Balance checks and the amount to pay are left to the adapter.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norberex.ly.R;
import com.norberex.ly.ui.adapter.PayWayChoiceAdapter;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.dalvanix.framework.widget.linearlistview.LinearListView;

public class PayWayChoiceFragment extends BasicSupportFragment implements LinearListView.OnItemClickListener {

    private PayWayChoiceAdapter adapter;
    private LinearListView mListView;
    private OnPayWayChangedListener mOnPayWayChangedListener;
    private View content;

    public enum PayType {
        BALANCE,
        WECHAT,
        CASH,
        ALIPAY
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.fragment_pay_way, container, false);
        adapter = new PayWayChoiceAdapter(getContext());
        mListView = (LinearListView) content.findViewById(R.id.mListView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return content;
    }

    /**
     * Each type maps to one row with its label, normal icon and selected icon. Adding the same
     * type twice adds a second row, and a null type adds nothing but still refreshes the list.
     */
    public void addPayWay(PayType type) {
        if (type == PayType.BALANCE) {
            adapter.add(new PayWayChoiceAdapter.Item("余额支付", R.mipmap.icon_balance_payment_nor, R.mipmap.icon_balance_payment_sel, PayType.BALANCE));
        } else if (type == PayType.WECHAT) {
            adapter.add(new PayWayChoiceAdapter.Item("微信", R.mipmap.icon_wechat_payment_nor, R.mipmap.icon_wechat_payment_sel, PayType.WECHAT));
        } else if (type == PayType.CASH) {
            adapter.add(new PayWayChoiceAdapter.Item("现金支付", R.mipmap.icon_cash_payment_nor, R.mipmap.icon_cash_payment_sel, PayType.CASH));
        } else if (type == PayType.ALIPAY) {
            adapter.add(new PayWayChoiceAdapter.Item("支付宝支付", R.mipmap.icon_zhifubao_nor, R.mipmap.icon_zhifubao_sel, PayType.ALIPAY));
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnPayWayChangedListener(OnPayWayChangedListener mOnPayWayChangedListener) {
        this.mOnPayWayChangedListener = mOnPayWayChangedListener;
    }

    public void setBackgroundResource(int res) {
        content.setBackgroundResource(res);
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        // The row is checked before the listener is called, so getCheckedItem already returns the
        // tapped row.
        adapter.setCheckedIndex(position);
        if (mOnPayWayChangedListener != null) {
            mOnPayWayChangedListener.onPayWayChanged(adapter.getCheckedItem().payType);
        }
    }

    public boolean isBalanceEnoughToPay() {
        return adapter.isBalanceEnoughToPay();
    }

    public void setMoney(float money) {
        adapter.setMoney(money);
    }

    public PayType getCheckedPayType() {
        return adapter.getCheckedItem().payType;
    }

    public interface OnPayWayChangedListener {
        void onPayWayChanged(PayType type);
    }

}
