/*
 * Displays one message passed in as an extra and splits its creation time into date and time
 * views. It tells the server the message was read as soon as the screen opens.
 */
package com.norberex.ly.ui.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Message;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity {
    @Extra
    Message data;

    @ViewById
    TextView mMsgDateTextView;
    @ViewById
    TextView mMsgTimeTextView;
    @ViewById
    TextView mMsgTitleTextView;
    @ViewById
    TextView mMsgContentTextView;

    @AfterViews
    public void init() {
        // data comes from the intent extra and must be non-null; MessageActivity passes the tapped
        // item.
        mMsgTitleTextView.setText(data.title);
        mMsgContentTextView.setText(data.content);
        String date = data.createTime;
        // A value like "A B" shows "A" as the date and "B" as the time, and only the first two
        // pieces are used. A value that is empty or has no space is shown whole as the date, and
        // the time view is removed with GONE.
        if (!TextUtils.isEmpty(date) && date.contains(" ")) {
            String[] dateSplit = date.split(" ");
            mMsgDateTextView.setText(dateSplit[0]);
            mMsgTimeTextView.setText(dateSplit[1]);
        } else {
            mMsgDateTextView.setText(date);
            mMsgTimeTextView.setVisibility(View.GONE);
        }

        markMessageRead();
    }

    private void markMessageRead() {
        Apis api = RetrofitUtil.createApi(Apis.class);
        // Reports the read by message id. Success changes nothing on screen. Failure only shows
        // the error as a toast, and the screen stays open.
        Observable<BasicResult> call = api.readMessage(data.id);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BasicResultHandlerObserver<BasicResult>() {

                    @Override
                    public void onSuccess(BasicResult value) {

                    }

                    @Override
                    public void onFailed(int type, Throwable e, BasicResult value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }
        );
    }

}
