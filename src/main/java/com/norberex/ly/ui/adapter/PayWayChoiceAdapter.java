/*
 * Lists payment methods with one checked at a time, and shows a balance hint only on the balance
 * method. setMoney uses the current user's voucher and available balances to compute both the hint
 * text and whether the balance covers the payment. setCheckedIndex moves the check. Both refresh
 * the list, and buildView reads checkedIndex and the hint to style each row.
 */
package com.norberex.ly.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.fragment.PayWayChoiceFragment;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

/**
 * 支付方式选择结果
 */
public class PayWayChoiceAdapter extends BasicAdapter<PayWayChoiceAdapter.Item> {

	/**
	 * One payment option holds its name, the icons for its unchecked and checked states, and the
	 * PayType that decides whether its row shows the balance hint.
	 */
	public static class Item {
		public int normalIcon;
		public int checkedIcon;
		public String name;

		public PayWayChoiceFragment.PayType payType;

		public Item(String name, int normalIcon, int checkedIcon, PayWayChoiceFragment.PayType payType) {
			this.normalIcon = normalIcon;
			this.checkedIcon = checkedIcon;
			this.name = name;
			this.payType = payType;
		}

		public int getNormalIcon() {
			return normalIcon;
		}

		public void setNormalIcon(int normalIcon) {
			this.normalIcon = normalIcon;
		}

		public int getCheckedIcon() {
			return checkedIcon;
		}

		public void setCheckedIcon(int checkedIcon) {
			this.checkedIcon = checkedIcon;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * This is the index of the checked row and starts at the first row.
	 */
	private int checkedIndex = 0;

	/**
	 * Both colours are resolved once in the constructor and reused for every row.
	 */
	private int normalTextColor;
	private int checkedTextColor;

	private String balancePayHint;
	private float payMoney = 0;
	/**
	 * The flag stays false until setMoney finds enough funds.
	 */
	private boolean balanceEnoughToPay = false;

	public PayWayChoiceAdapter(Context ctx) {
		Resources res = ctx.getResources();

		normalTextColor = res.getColor(R.color.general_text_424242);
		checkedTextColor = res.getColor(R.color.general_red_text_and_border);
	}

	public boolean isBalanceEnoughToPay() {
		return balanceEnoughToPay;
	}

	public void setMoney(float money) {
		payMoney = money;

		StringBuilder sbPayHint = new StringBuilder();
		sbPayHint.append("(");
		User user = User.get();
		// With no user neither branch runs, so the hint is just the empty parentheses and the flag
		// keeps its previous value.
		if (user != null) {
			// Vouchers alone pay when they cover the whole amount; otherwise vouchers plus the
			// available balance are tried together.
			if (user.consumeBalance >= payMoney) {
				sbPayHint.append("购物券").append(String.format(Locale.getDefault(), "%.2f元", payMoney));
				balanceEnoughToPay = true;
			} else if (user.consumeBalance + user.aviableBalance >= payMoney) {
				// With no vouchers, the whole amount is listed as paid from the balance.
				if (user.consumeBalance == 0) {
					sbPayHint.append("余额").append(String.format(Locale.getDefault(), "%.2f元", payMoney));
				} else {
					// The balance pays what the vouchers leave: with vouchers at 30 and a payment
					// of 60, this gives 30.00 from the balance and 30.00 from vouchers.
					sbPayHint.append("余额").append(String.format(Locale.getDefault(), "%.2f元,", payMoney - user.consumeBalance));
					sbPayHint.append("购物券").append(String.format(Locale.getDefault(), "%.2f元", user.consumeBalance));
				}
				balanceEnoughToPay = true;
			} else {
				// If even both balances together fall short, the hint shows the
				// insufficient-balance text.
				sbPayHint.append("余额不足");
				balanceEnoughToPay = false;
			}
		}
		sbPayHint.append(")");

		balancePayHint = sbPayHint.toString();

		notifyDataSetChanged();
	}

	public void setCheckedIndex(int checkedIndex) {
		this.checkedIndex = checkedIndex;
		notifyDataSetChanged();
	}

	public int getCheckedIndex() {
		return checkedIndex;
	}

	public Item getCheckedItem() {
		// The base adapter's getItem looks up the row at the current checkedIndex.
		return getItem(checkedIndex);
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent, Item data) {
		if (convertView == null) {
			convertView = inflater(parent, R.layout.item_pay_way);

			AutoUtils.autoSize(convertView);
		}

		ImageView mPayWayIconImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mPayWayIconImageView);
		TextView mPayWayNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mPayWayNameTextView);
		TextView mPayWayHintTextView = (TextView) getViewFromViewHolder(convertView, R.id.mPayWayHintTextView);
		ImageView mPayWayCheckBox = (ImageView) getViewFromViewHolder(convertView, R.id.mPayWayCheckBox);

		// Only the row at checkedIndex gets the checked colour, the checked icon and a visible
		// mark. INVISIBLE rather than GONE keeps the mark's space on the other rows.
		if (position == checkedIndex) {
			mPayWayNameTextView.setTextColor(checkedTextColor);
			mPayWayIconImageView.setImageResource(data.checkedIcon);
			mPayWayCheckBox.setVisibility(View.VISIBLE);
		} else {
			mPayWayNameTextView.setTextColor(normalTextColor);
			mPayWayIconImageView.setImageResource(data.normalIcon);
			mPayWayCheckBox.setVisibility(View.INVISIBLE);
		}

		// Only BALANCE rows show the hint, and other rows are cleared so a recycled row does not
		// keep it.
		if (data.payType == PayWayChoiceFragment.PayType.BALANCE) {
			mPayWayHintTextView.setText(balancePayHint);
		} else {
			mPayWayHintTextView.setText("");
		}

		mPayWayNameTextView.setText(data.name);

		return convertView;
	}
}
