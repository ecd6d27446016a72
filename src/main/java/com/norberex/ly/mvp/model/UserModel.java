/*
 * Sends a login request through Retrofit and RxJava, and keeps the last login phone in private
 * SharedPreferences. Both phone methods use the same "cache" file and "phone" key, so renaming
 * either in one method breaks the other.
 */
package com.norberex.ly.mvp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.User;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UserModel {

    public void login(String phone, String password, String registrationId, BasicResultHandlerObserver<BasicResult<User>> callback) {
        Apis api = RetrofitUtil.createApi(Apis.class);

        Observable<BasicResult<User>> call = api.login(phone, password, registrationId);

        // The request runs and is disposed on the io scheduler, while callback events arrive on
        // the Android main thread, so the observer may touch views.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public void saveLastLoginPhone(String phone, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("cache", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but getLastLoginPhone sees the new value at
        // once.
        pref.edit().putString("phone", phone).apply();
    }

    public String getLastLoginPhone(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("cache", Context.MODE_PRIVATE);
        return pref.getString("phone", "");
    }

}
