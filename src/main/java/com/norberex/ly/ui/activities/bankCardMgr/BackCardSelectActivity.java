/*
 * Shows the user's bound bank cards in a single-choice list that slides up from the bottom, and
 * returns the chosen card to the caller. Tapping a row records its position in the adapter. The
 * sure button reads that position back, looks up the card in bindBankCards and returns it as the
 * "data" extra with RESULT_OK.
 */
package com.norberex.ly.ui.activities.bankCardMgr;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.bean.BankCard;
import com.norberex.ly.ui.adapter.BankCardSelectAdapter;
import com.dalvanix.framework.context.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bank_card_select)
public class BackCardSelectActivity extends BaseActivity {

    @Extra
    ArrayList<BankCard> bindBankCards;

    @ViewById
    ListView mBankCardBindListView;
    @ViewById
    View mBottomContainer;

    private BankCardSelectAdapter mBankCardSelectAdapter = new BankCardSelectAdapter();

    @AfterViews
    public void init() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_translate_from_bottom);
        mBottomContainer.startAnimation(anim);
        mBankCardBindListView.setAdapter(mBankCardSelectAdapter);
        mBankCardBindListView.setSelector(R.drawable.selector_white_bg);
        mBankCardBindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBankCardSelectAdapter.setSelectedIndex(position);
            }
        });

        // The adapter is filled from bindBankCards, and onSureButtonClick uses the recorded
        // position as an index into that same list.
        mBankCardSelectAdapter.addAll(bindBankCards);
    }

    @Click
    void onSureButtonClick() {
        int selectedIndex = mBankCardSelectAdapter.getSelectedIndex();
        // An index of -1 is taken to mean no row has been tapped yet.
        if (selectedIndex == -1)
            ToastUtils.show(getApplicationContext(), "你还没选择要使用的银行卡!");
        else {
            BankCard selectedBankCard = bindBankCards.get(selectedIndex);
            Intent data = new Intent();
            data.putExtra("data", selectedBankCard);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every way this screen closes, including after a selection, so the fade always
        // replaces the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
