/*
 * Shown after a successful merchant payment, it offers a review shortcut, a close button and a
 * grid of suggested merchants. init binds the grid to the adapter and starts loadMerchantYouLove,
 * which fills the adapter and then decides whether the suggestion section is visible. Tapping a
 * suggestion builds a Merchant holding only a name and code and opens MerchantActivity_.
 */
package com.norberex.ly.ui.activities.merchant;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.api.BasicListResult;
import com.norberex.ly.api.JsonCallBack;
import com.norberex.ly.api.service.MerchantService;
import com.norberex.ly.bean.GuessSearch;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.ui.activities.WaitForEvaluateActivity;
import com.dalvanix.framework.common.BasicListAdapter;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.okgogo.OKGoClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_merchant_pay_status)
public class MerchantPayStatusActivity extends BaseActivity {
    @Extra
    String mchName, mchCode, logo, money;
    @ViewById
    GridView mYourLoveGridView;
    @ViewById
    View mGuessYouFindContainer;

    /**
     * Each suggestion cell shows a logo loaded with Glide, tied to this activity's lifecycle, and
     * the merchant name.
     */
    private BasicListAdapter<GuessSearch> adapter = new BasicListAdapter<GuessSearch>(R.layout.item_merchant_you_love) {
        @Override
        public void bindData(BasicListAdapter.ViewHolder holder, int position, GuessSearch data) {
            ImageView mLogoImageView = holder.get(R.id.mLogoImageView);
            Glide.with(MerchantPayStatusActivity.this).load(data.getImage()).into(mLogoImageView);
            TextView mNameTextView = holder.get(R.id.mNameTextView);
            mNameTextView.setText(data.getMchName());

        }
    };


    @AfterViews
    public void init(){
        mYourLoveGridView.setAdapter(adapter);
        loadMerchantYouLove();
        mYourLoveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finish();
            }
        });
        // Tapping a suggestion opens the merchant page without finishing this activity, so back
        // returns to this screen.
        mYourLoveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GuessSearch data = adapter.get(position);
                Merchant mch = new Merchant();
                mch.name = data.getMchName();
                mch.code = data.getMchCode();
                MerchantActivity_.intent(MerchantPayStatusActivity.this).data(mch).start();
            }
        });
    }

    @Click(R.id.mReviewButton)
    public void onReviewButtonClick() {
        Intent intent = new Intent(getApplicationContext(), WaitForEvaluateActivity.class);
        // Opens the evaluation screen with the value 1 under the key defaultTabIndex, then closes
        // this screen.
        intent.putExtra("defaultTabIndex", 1);
        startActivity(intent);
        finish();
    }

    @Click(R.id.mStrollButton)
    public void onStrollButtonClick() {
        finish();
    }

    private void loadMerchantYouLove() {
        MerchantService merchantService = OKGoClient.create(MerchantService.class);
        merchantService.getGuessSearch().execute(new JsonCallBack<BasicListResult<GuessSearch>>() {
            @Override
            public void onSuccess(BasicListResult<GuessSearch> result) {
                // Clearing before addAll makes a later load replace the list instead of appending
                // to it.
                adapter.clear();
                adapter.addAll(result.data);
            }

            @Override
            public void onFinish() {
                // Visibility is decided from the adapter's contents rather than in onSuccess, so
                // if onSuccess did not run, the empty adapter hides the whole section.
                if (adapter.isEmpty()) {
                    mGuessYouFindContainer.setVisibility(View.GONE);
                } else {
                    mGuessYouFindContainer.setVisibility(View.VISIBLE);
                }
            }
        });

    }




}
