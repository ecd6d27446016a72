/*
 * Bottom-sheet dialog for choosing a quantity with a NumberView capped at 20, returning the chosen
 * number to a listener when the buy button is pressed. The window is full width at the bottom,
 * with a slide animation and a transparent, padding-free background.
 */
package com.norberex.ly.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norberex.ly.R;
import com.norberex.ly.ui.widget.NumberView;

public class NumberDialog extends Dialog {
    private NumberView mNumberView;
    private OnSureClickListener mOnSureClickListener;

    public NumberDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_discover_input_number);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.DialogAnimationSlideBottom);
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundResource(R.color.transparent);


        mNumberView = findViewById(R.id.mNumberView);
        // The limit is fixed at 20 for every instance, and no setter changes it.
        mNumberView.setMaxValue(20);
        findViewById(R.id.mCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses the dialog, so the listener is never told and the caller
                // sees no result.
                dismiss();
            }
        });
        findViewById(R.id.mBuyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and the number is read from the view afterwards,
                // which still holds the chosen value.
                dismiss();
                if (mOnSureClickListener != null)
                    mOnSureClickListener.OnSureClick(mNumberView.getNumber());
            }
        });
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null turns the callback off.
     */
    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
    }

    public interface OnSureClickListener {
        void OnSureClick(int number);
    }
}
