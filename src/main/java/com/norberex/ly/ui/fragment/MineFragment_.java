/*
 * Binds the personal-page layout to MineFragment's fields and click handlers, and supplies a
 * builder for new instances. onCreate registers this fragment with its own OnViewChangedNotifier,
 * and onCreateView keeps the content view. onViewCreated then fires the notifier, which calls
 * onViewChanged to look each view up in that content view, attach click listeners and finally run
 * init. onDestroyView drops the content view and every bound field, so lookups and updates after
 * it see null. builder() returns FragmentBuilder_, whose build makes a MineFragment_ carrying the
 * builder's arguments.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.ly.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineFragment_
    extends MineFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. This fragment is registered as its listener in init_, and it is fired
     * once per created view in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view kept from onCreateView and searched by internalFindViewById; null before creation
     * and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to whichever notifier currently sits in the
        // static slot. Swapping this fragment's notifier in first makes the registration land
        // there, and putting the previous one back afterwards leaves the slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returning null when no view exists makes every lookup in onViewChanged read as an absent
        // view instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence. Otherwise the personal layout is inflated
        // without attaching, since the fragment machinery adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_personal, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the fields stops the fragment holding views of a destroyed layout. Any refresh
        // through updateUserInfo has to wait until onViewChanged assigns them again.
        super.onDestroyView();
        contentView_ = null;
        mMsgUnreadRemindImageView = null;
        mVipPercentageContainerView = null;
        mVipLeaveTextView = null;
        mVipPercentageTextView = null;
        mYesterdayMoneyEarningsTextView = null;
        mYesterdayCouponEarningsTextView = null;
        mWaitForFeedbackSumTextView = null;
        mTotalExpenseSumTextView = null;
        mTotalMoneyEarningsTextView = null;
        mTotalCouponEarningsTextView = null;
        mUrgentNoticeTextView = null;
        mConsumableIntegralTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Notifying after the superclass call means contentView_ from onCreateView is already
        // stored, so the lookups in onViewChanged can find the views.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * MineFragment_.builder().build() gives a new instance carrying whatever arguments were set on
     * the builder.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by the id of the same name; an id missing from the layout leaves
        // that field null.
        mMsgUnreadRemindImageView = ((View) hasViews.internalFindViewById(R.id.mMsgUnreadRemindImageView));
        mVipPercentageContainerView = ((View) hasViews.internalFindViewById(R.id.mVipPercentageContainerView));
        mVipLeaveTextView = ((TextView) hasViews.internalFindViewById(R.id.mVipLeaveTextView));
        mVipPercentageTextView = ((TextView) hasViews.internalFindViewById(R.id.mVipPercentageTextView));
        mYesterdayMoneyEarningsTextView = ((TextView) hasViews.internalFindViewById(R.id.mYesterdayMoneyEarningsTextView));
        mYesterdayCouponEarningsTextView = ((TextView) hasViews.internalFindViewById(R.id.mYesterdayCouponEarningsTextView));
        mWaitForFeedbackSumTextView = ((TextView) hasViews.internalFindViewById(R.id.mWaitForFeedbackSumTextView));
        mTotalExpenseSumTextView = ((TextView) hasViews.internalFindViewById(R.id.mTotalExpenseSumTextView));
        mTotalMoneyEarningsTextView = ((TextView) hasViews.internalFindViewById(R.id.mTotalMoneyEarningsTextView));
        mTotalCouponEarningsTextView = ((TextView) hasViews.internalFindViewById(R.id.mTotalCouponEarningsTextView));
        mUrgentNoticeTextView = ((TextView) hasViews.internalFindViewById(R.id.mUrgentNoticeTextView));
        mConsumableIntegralTextView = ((TextView) hasViews.internalFindViewById(R.id.mConsumableIntegralTextView));
        // Buttons that have no field are held in locals only long enough to attach their
        // listeners.
        View view_mMessageButton = hasViews.internalFindViewById(R.id.mMessageButton);
        View view_mQRCodeScanButton = hasViews.internalFindViewById(R.id.mQRCodeScanButton);
        View view_mExplainButton = hasViews.internalFindViewById(R.id.mExplainButton);
        View view_mWithdrawButton = hasViews.internalFindViewById(R.id.mWithdrawButton);
        View view_mMyOrdersItemButton = hasViews.internalFindViewById(R.id.mMyOrdersItemButton);
        View view_mEvaluateButton = hasViews.internalFindViewById(R.id.mEvaluateButton);
        View view_mPersonalCenterButton = hasViews.internalFindViewById(R.id.mPersonalCenterButton);
        View view_mRecommendEarningsButton = hasViews.internalFindViewById(R.id.mRecommendEarningsButton);
        View view_mBillButton = hasViews.internalFindViewById(R.id.mBillButton);
        View view_mLyLoanButton = hasViews.internalFindViewById(R.id.mLyLoanButton);
        View view_mSettingsButton = hasViews.internalFindViewById(R.id.mSettingsButton);
        // A listener is attached only when its view was found, so a layout without a given button
        // simply has no handler for it.
        if (view_mMessageButton!= null) {
            view_mMessageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onMessageButtonClick();
                }

            }
            );
        }
        if (view_mQRCodeScanButton!= null) {
            view_mQRCodeScanButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onQRCodeScanButtonClick();
                }

            }
            );
        }
        if (view_mExplainButton!= null) {
            view_mExplainButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onExplainButtonClick();
                }

            }
            );
        }
        // The VIP rate container is a bound field, so its listener is set on the field rather than
        // on a local.
        if (mVipPercentageContainerView!= null) {
            mVipPercentageContainerView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onVipPercentageContainerViewClick();
                }

            }
            );
        }
        if (view_mWithdrawButton!= null) {
            view_mWithdrawButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onWithdrawButtonClick();
                }

            }
            );
        }
        if (view_mMyOrdersItemButton!= null) {
            view_mMyOrdersItemButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onMyOrdersItemButtonClick();
                }

            }
            );
        }
        if (view_mEvaluateButton!= null) {
            view_mEvaluateButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onEvaluateButtonClick();
                }

            }
            );
        }
        if (view_mPersonalCenterButton!= null) {
            view_mPersonalCenterButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onPersonalCenterButtonClick();
                }

            }
            );
        }
        if (view_mRecommendEarningsButton!= null) {
            view_mRecommendEarningsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onRecommendEarningsButtonClick();
                }

            }
            );
        }
        if (view_mBillButton!= null) {
            view_mBillButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onBillButtonClick();
                }

            }
            );
        }
        if (view_mLyLoanButton!= null) {
            view_mLyLoanButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onLyLoanButtonClick();
                }

            }
            );
        }
        if (view_mSettingsButton!= null) {
            view_mSettingsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.onSettingsButtonClick();
                }

            }
            );
        }
        // init runs last, after every field and listener is in place, so updateUserInfo writes to
        // views that were already found.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MineFragment>
    {


        @Override
        public MineFragment build() {
            // args is the bundle the builder base collects; it is set before the fragment is
            // returned.
            MineFragment_ fragment_ = new MineFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
