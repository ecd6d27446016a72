/*
 * Title-less loading dialog whose message can be set from a string or a string resource; it can
 * optionally be built non-cancelable.
 */
package com.norberex.ly.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.TextView;

import com.norberex.ly.R;
import com.zhy.autolayout.utils.AutoUtils;

public class LoadDialog extends Dialog {

    private TextView mTextView;

    public LoadDialog(@NonNull Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        AutoUtils.autoSize(findViewById(R.id.root));
        mTextView = (TextView) findViewById(R.id.message);
    }

    public LoadDialog(Context ctx, boolean cancelable) {
        this(ctx);
        // The cancelable flag is applied after the full setup done by the one-argument
        // constructor.
        setCancelable(cancelable);
    }

    public void setMessage(String message) {
        mTextView.setText(message);
    }

    public void setMessage(int message) {
        mTextView.setText(message);
    }

}
