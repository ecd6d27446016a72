/*
 * Asks the user to pay for one section, showing the section title, its price and the user's
 * balances. The pay button saves the auto checkbox state under the book id and then asks the
 * presenter to buy the section. On success the bought detail goes back to the caller as the extra
 * SectionDetailBean with result code 259 and the screen closes, otherwise a toast shows the error.
 * The checkbox also saves its state on every change, so the stored flag follows the box even if
 * the user never pays.
 */
package com.norberex.ly.ui.activities.book;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.User;
import com.norberex.ly.mvp.model.BookSectionDetailModel;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.mvp.presenter.PayTipPresenter;
import com.norberex.ly.mvp.view.IFeeTipView;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.utils.LogUtil;
import com.norberex.ly.utils.SharedPrefsUtil;
import com.norberex.ly.utils.ToastUtil;
import com.dalvanix.framework.context.BaseActivity;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fee_tip)
public class FeeTipActivity extends BaseActivity implements IFeeTipView {

    @ViewById
    TextView mChapterPriceText;

    @ViewById
    TextView mSectionText;

    @ViewById
    TextView mUserInfoText;

    @ViewById
    CheckBox mAutoCheckbox;

    @ViewById
    Button mCouponPayButton;

    /**
     * This extra must be supplied, because init dereferences it with no null check.
     */
    @Extra
    BookSectionModel.SectionBean sectionBean;

    private LoadDialog loadDialog;
    private PayTipPresenter presenter;

    @AfterViews
    public void init() {
        mSectionText.setText(sectionBean.getSection());
        // The price fills the book_section_price_text format string using the device locale.
        mChapterPriceText.setText(String.format(Locale.getDefault(), getString(R.string.book_section_price_text), sectionBean.getPrice()));
        updateText();
        loadDialog = new LoadDialog(this, false);
        presenter = new PayTipPresenter(this, this);
    }

    @Override
    public void showLoadingDialog() {
        loadDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        loadDialog.dismiss();
    }

    @Override
    public void onSuccess(BookSectionDetailModel.SectionDetailBean sectionDetail) {
        setResult(259, new Intent().putExtra("SectionDetailBean", sectionDetail));
        finish();
    }

    @Override
    public void onFailure(String errMessage) {
        ToastUtil.showToastShort(this, errMessage);
    }

    private void updateText() {
        // Without a logged-in user the info text keeps its layout value.
        final User user = User.get();
        if (user != null) {
            final String formatText = getString(R.string.book_user_level_text);
            // The format's first placeholder gets the JF amount and the second gets the sum of the
            // total expected amount and the waiting-to-join amount.
            mUserInfoText.setText(String.format(Locale.getDefault(), formatText, user.getJfAmount(), user.getTotalExpectAmount() + user
                    .getWaitJoinAmount()));
        }
    }

    @Click(R.id.mCouponPayButton)
    void onCouponPayListener() {
        LogUtil.d("mAutoCheckbox.isChecked() = " + mAutoCheckbox.isChecked());
        // The preference key is only the book id as a string, so all sections of one book share a
        // single stored flag.
        SharedPrefsUtil.putBoolean(this, "" + sectionBean.getBookId(), mAutoCheckbox.isChecked());
        // The ids are turned into strings by appending them to an empty string, as the presenter
        // takes string arguments.
        presenter.couponPaySectionDetail("" + sectionBean.getBookId(), "" + sectionBean.getSectionId(), sectionBean.getSection());
    }

    @CheckedChange(R.id.mAutoCheckbox)
    void autoCheckboxChange(CompoundButton hello, boolean isChecked) {
        LogUtil.d("isChecked = " + isChecked);
        SharedPrefsUtil.putBoolean(this, "" + sectionBean.getBookId(), isChecked);
    }
}
