/*
 * Shows the layout for a user with no bound bank card; tapping its add button starts the activity
 * for adding or changing a bank card.
 */
package com.norberex.ly.ui.fragment;

import android.support.v4.app.Fragment;

import com.norberex.ly.R;
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_no_bank_card_bind)
public class NoBankCardBindFragment extends Fragment {

    @Click(R.id.mAddBankCardButton)
    public void onAddBankCardButtonClick() {

        AddOrModifyBankCardActivity_.intent(this).start();
    }
}
