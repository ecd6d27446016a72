/*
 * Bottom-sheet dialog that collects a payment password and passes it to a listener when the buy
 * button is pressed. Construction builds a full-width, bottom-anchored window that neither the
 * back key nor an outside touch can close, and wires both buttons. Each show clears the previous
 * entry.
 */
package com.norberex.ly.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norberex.ly.R;

public class InputPayPassowrdDialog extends Dialog {
    private OnSureClickListener mOnSureClickListener;
    private EditText mPayPasswordEditText;
    private TextView mTitleNameTextView;
    private OnCancelListener mOnCancelListener;

    public InputPayPassowrdDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_pay_password);
        // Only the close button, which cancels so a registered OnCancelListener fires, or the buy
        // button can close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // The window takes the full screen width, and the decor padding is removed below, so the
        // layout sits edge to edge at the bottom.
        lp.width = d.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.DialogAnimationSlideBottom);
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundResource(R.color.transparent);
        mPayPasswordEditText = findViewById(R.id.mPayPasswordEditText);
        mTitleNameTextView = findViewById(R.id.mTitleNameTextView);
        findViewById(R.id.mCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.mBuyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. The text is then read from the still-filled field
                // and may be empty, since nothing checks it.
                dismiss();
                if (mOnSureClickListener != null)
                    mOnSureClickListener.OnSureClick(mPayPasswordEditText.getText().toString());
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Clearing on every show stops a reused instance from displaying the last password typed.
        if (mPayPasswordEditText != null)
            mPayPasswordEditText.setText("");
    }

    public void setTitle(String name) {
        mTitleNameTextView.setText(name);
    }

    /**
     * The window title is removed, so both setTitle overloads write into the layout's own title
     * view instead.
     */
    @Override
    public void setTitle(int nameRes) {
        mTitleNameTextView.setText(nameRes);
    }

    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public interface OnSureClickListener {
        void OnSureClick(String password);
    }
}
