/*
 * Shows the signed-in user's account summary and sends taps on the personal page to other screens.
 * updateUserInfo reads the cached User from User.get() and fills the bound views with the VIP
 * tier, yesterday's rebates, balance and coupon totals, points and an unread-message dot; init
 * runs it once the views are bound. Click handlers start activities, some only after identity,
 * bank-card or camera-permission checks. Scans are started with request code 2, and the scanned
 * text comes back through onActivityResult to QRCodeHandler. The view fields are assigned by the
 * subclass MineFragment_, so the fragment has to be created through it.
 */
package com.norberex.ly.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.jiongbull.jlog.JLog;
import com.norberex.ly.R;
import com.norberex.ly.mvp.model.CouponBalancePayModel.UnreadMsgCountVoBean;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.BillActivity_;
import com.norberex.ly.ui.activities.MessageActivity_;
import com.norberex.ly.ui.activities.MyOrderActivity;
import com.norberex.ly.ui.activities.PersonalCenterActivity_;
import com.norberex.ly.ui.activities.QRCodeScanActivity;
import com.norberex.ly.ui.activities.RecommendEarningsActivity_;
import com.norberex.ly.ui.activities.WaitForEvaluateActivity;
import com.norberex.ly.ui.activities.authentication.AuthenticationActivity_;
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_;
import com.norberex.ly.ui.activities.finance.WithdrawActivity_;
import com.norberex.ly.ui.activities.loan.LyLoanMainActivity_;
import com.norberex.ly.ui.activities.settings.SettingsActivity_;
import com.norberex.ly.ui.activities.user.MemberCenterActivity;
import com.norberex.ly.utils.QRCodeHandler;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.zxing.activity.CaptureActivity;

import java.math.BigDecimal;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_personal)
public class MineFragment extends BasicSupportFragment {

    /**
     * Assigned by id lookup in MineFragment_; null before the layout exists and again after the
     * view is destroyed.
     */
    @ViewById
    View mMsgUnreadRemindImageView, mVipPercentageContainerView;

    /**
     * Written only by updateUserInfo. Like the views above, they are non-null only while the
     * layout is attached, so any refresh has to happen in that window.
     */
    @ViewById
    TextView mVipLeaveTextView, mVipPercentageTextView, mYesterdayMoneyEarningsTextView, mYesterdayCouponEarningsTextView,
            mWaitForFeedbackSumTextView, mTotalExpenseSumTextView, mTotalMoneyEarningsTextView, mTotalCouponEarningsTextView, mUrgentNoticeTextView, mConsumableIntegralTextView;

    @AfterViews
    public void init() {
        updateUserInfo();

        mUrgentNoticeTextView.requestFocus();
    }

    /**
     * Returns without touching any view when no user is cached, so the page keeps whatever it
     * showed before. Being public, it can be run again later to refresh every figure in one pass.
     */
    public void updateUserInfo() {
        User user = User.get();
        if (user == null) return;

        String vipLevel = user.getVipLevel();
        if (TextUtils.isEmpty(vipLevel)) {//如果拿不到vip等级默认为V1
            vipLevel = "1";
        }
        // Levels 11, 12 and 13 get named tier labels. Any other value is shown as VIP plus the raw
        // level, e.g. "3" gives VIP3 and a missing level gives VIP1.
        if ("11".equals(vipLevel)) {
            mVipLeaveTextView.setText("银钻");
        } else if ("12".equals(vipLevel)) {
            mVipLeaveTextView.setText("金钻");
        } else if ("13".equals(vipLevel)) {
            mVipLeaveTextView.setText("皇冠");
        } else {
            String vipLevelText = "VIP" + vipLevel;
            mVipLeaveTextView.setText(vipLevelText);
        }

        // An empty rate clears the rate text. Otherwise the rate is shown with a plus sign in
        // front, e.g. "0.5" becomes "+0.5".
        if (TextUtils.isEmpty(user.getVipRate())) {
            mVipPercentageContainerView.setVisibility(View.GONE);
            mVipPercentageTextView.setText(null);
        } else {
            mVipPercentageContainerView.setVisibility(View.GONE);
            mVipPercentageTextView.setText("+" + String.format("%s", user.getVipRate()));
        }
        // Yesterday's figures always carry a plus sign and two decimals in the device locale, e.g.
        // 3.456 gives "+3.46". The coupon line adds its label after the number.
        mYesterdayMoneyEarningsTextView.setText(String.format(Locale.getDefault(), "+%.2f", user.getLastRebateBalance()));
        mYesterdayCouponEarningsTextView.setText(String.format(Locale.getDefault(), "+%.2f" + "购物券", user.getLastRebateConsumeBalance()));
        // The gift part is shown only when it is strictly positive. Then the total is available
        // balance plus gift, rounded half-up to two places with trailing zeros dropped, and the
        // gift is appended in brackets. E.g. available 100 and gift 20.5 show 120.5 with 20.5 in
        // brackets; with no gift, 100.00 shows as 100.
        if (user.getOtherBalance().compareTo(BigDecimal.ZERO) > 0) {
            this.mTotalMoneyEarningsTextView.setText(mTotalMoneyEarningsTextView.getContext().getString(R.string.total_balance, new BigDecimal(user.getAviableBalance()).add(user.getOtherBalance()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()));
            this.mTotalMoneyEarningsTextView.append(String.format("(含赠送:%s)", user.getOtherBalance().setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()));
        } else {
            this.mTotalMoneyEarningsTextView.setText(mTotalMoneyEarningsTextView.getContext().getString(R.string.total_balance, new BigDecimal(user.getAviableBalance()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()));
        }

        // Same rule for coupons, using the consume balance and the gifted coupon amount. A zero or
        // negative gift shows only the rounded consume balance.
        if (user.getOtherConsumeAmount().compareTo(BigDecimal.ZERO) > 0) {
            this.mTotalCouponEarningsTextView.setText(mTotalCouponEarningsTextView.getContext().getString(R.string.total_coupon, new BigDecimal(user.getConsumeBalance()).add(user.getOtherConsumeAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()));
            this.mTotalCouponEarningsTextView.append(String.format("(含赠送:%s)", user.getOtherConsumeAmount().setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()));
        } else {
            this.mTotalCouponEarningsTextView.setText(mTotalCouponEarningsTextView.getContext().getString(R.string.total_coupon, new BigDecimal(user.getConsumeBalance()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()));
        }
        //待反馈 = 总购物返利+未入账返利
        mWaitForFeedbackSumTextView.setText(String.format(Locale.getDefault(), "%.2f", user.getTotalExpectAmount() + user.getWaitJoinAmount()));
        // Shown unsigned with two decimals, e.g. 12 becomes 12.00.
        mTotalExpenseSumTextView.setText(String.format(Locale.getDefault(), "%.2f", user.getTotalConsumeAmount()));

        mConsumableIntegralTextView.setText(user.getJfAmount());

        // The dot appears only when an unread-count object exists and its message count is above
        // zero; a missing object counts as zero.
        UnreadMsgCountVoBean unreadMsgCountVo = user.unreadMsgCountVo;
        if (unreadMsgCountVo == null) {
            mMsgUnreadRemindImageView.setVisibility(View.GONE);
        } else {
            mMsgUnreadRemindImageView.setVisibility(unreadMsgCountVo.getMessageCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Click(R.id.mMessageButton)
    public void onMessageButtonClick() {
        MessageActivity_.intent(this).start();
    }

    @Click(R.id.mQRCodeScanButton)
    public void onQRCodeScanButtonClick() {
        // Below API 23 the camera is granted at install time, so a scanner starts at once. From 23
        // on, CAMERA is requested first and a different scanner screen starts only in the granted
        // callback. Both paths use request code 2, which onActivityResult matches.
        if (Build.VERSION.SDK_INT < 23) {
            Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(openCameraIntent, 2);
        } else {
            PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    Intent intent = new Intent(getContext().getApplicationContext(), QRCodeScanActivity.class);
                    startActivityForResult(intent, 2);
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    // On denial nothing is started, so no scan result ever reaches
                    // onActivityResult.
                    ToastUtils.show(getContext(), "你未允许应用使用相机权限,无法扫描二维码!");
                }
            }, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Click(R.id.mExplainButton)
    public void onExplainButtonClick() {
    }

    @Click(R.id.mVipPercentageContainerView)
    public void onVipPercentageContainerViewClick() {
        Intent intent = new Intent(getContext().getApplicationContext(), MemberCenterActivity.class);
        startActivity(intent);
    }

    @Click(R.id.mWithdrawButton)
    public void onWithdrawButtonClick() {
        // Checks run in a fixed order and the first one that fails ends the tap. A verification
        // flag of 1 gives a toast even when idcard is empty. An empty idcard offers the
        // verification screen, and a bindingFlag other than 1 offers bank-card binding. Only a
        // user who passes all three reaches the withdraw screen.
        if (User.get().idVerifyReqFlag == 1) {
            ToastUtils.show(getContext(), "你的实名认证还在审核中，不能抵换!");
            return;
        }
        if (TextUtils.isEmpty(User.get().idcard)) {
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("你还没有实名认证，是否去认证?").setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthenticationActivity_.intent(getActivity()).start();
                }
            }).setNegativeButton("取消", null).show();
            return;
        }
        if (User.get().bindingFlag != 1) {
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("你还没有绑定银行卡,是否去绑定?").setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AddOrModifyBankCardActivity_.intent(getActivity()).start();
                }
            }).setNegativeButton("取消", null).show();
            return;
        }
        WithdrawActivity_.intent(this).start();
    }

    @Click(R.id.mMyOrdersItemButton)
    public void onMyOrdersItemButtonClick() {
        Intent intent = new Intent(getContext().getApplicationContext(), MyOrderActivity.class);
        startActivity(intent);
    }

    @Click(R.id.mEvaluateButton)
    public void onEvaluateButtonClick() {
        Intent intent = new Intent(getContext().getApplicationContext(), WaitForEvaluateActivity.class);
        startActivity(intent);
    }

    @Click(R.id.mPersonalCenterButton)
    public void onPersonalCenterButtonClick() {
        PersonalCenterActivity_.intent(this).start();
    }

    @Click(R.id.mRecommendEarningsButton)
    public void onRecommendEarningsButtonClick() {
        RecommendEarningsActivity_.intent(this).start();
    }

    @Click(R.id.mBillButton)
    public void onBillButtonClick() {
        BillActivity_.intent(this).start();
    }

    @Click(R.id.mLyLoanButton)
    public void onLyLoanButtonClick() {
        // The loan screen needs only a non-empty idcard; the review flag and the bank card are not
        // checked here.
        if (TextUtils.isEmpty(User.get().idcard)) {
            ToastUtils.show(getContext(), "你还没有实名认证，请先实名认证!");
        } else {
            LyLoanMainActivity_.intent(this).start();
        }
    }

    @Click(R.id.mSettingsButton)
    public void onSettingsButtonClick() {
        SettingsActivity_.intent(this).start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 2 is the scan result from either launch path. The decoded text is read from
                // the "result" extra, logged, and passed with the host activity to QRCodeHandler.
                // A missing or empty extras bundle is skipped.
                case 2: {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && !bundle.isEmpty()) {
                        String qrCodeContent = bundle.getString("result");
                        JLog.v("二维码内容:%s", qrCodeContent);
                        QRCodeHandler.handleQRCode(getActivity(),qrCodeContent);
                    }
                }
                break;
                default: {
                    mYesterdayMoneyEarningsTextView.setIncludeFontPadding(false);
                }
            }
        }
    }
}
