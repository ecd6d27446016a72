/*
 * Routes an incoming URI to a screen by its path, either the merchant page or registration, and
 * then closes itself without showing any layout.
 */
package com.norberex.ly.ui.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norberex.ly.bean.Merchant;
import com.norberex.ly.ui.activities.merchant.MerchantActivity;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.activities.user.RegistrationOrForgetPasswordStepOneActivity_;

public class ViewActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        String path = uri.getLastPathSegment();
        // The last path segment must equal the simple class name exactly. The Merchant carries only the code
        // from the mchCode query parameter, and that code is null when the parameter is missing.
        if(MerchantActivity.class.getSimpleName().equals(path)) {
            Merchant merchant = new Merchant();
            merchant.code = uri.getQueryParameter("mchCode");
            MerchantActivity_.intent(this).data(merchant).start();
        } else if("register".equals(path)) {
            RegistrationOrForgetPasswordStepOneActivity_.intent(this).registration(true).start();
        }

        // Runs for every path, so a URI that matches no route simply closes this activity.
        finish();
    }

}
