/*
 * A quantity stepper like MallNumberView: a minus button, a text field and a plus button from an
 * inflated layout. The number is kept at least 1 and, when maxValue is positive, at most maxValue.
 * Each tap updates the text, sets both buttons' enabled state and images inline, then passes the
 * new value to the listener. Holding a button repeats the tap every 100 ms through mRunnable, with
 * mTouchView shared by the touch, long-click and runnable listeners. setNumber refreshes only the
 * minus button, and setMaxValue only the plus button.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norberex.ly.R;
import com.zhy.autolayout.AutoFrameLayout;

/**
 * 数量加减控制控件
 */
public class NumberView extends AutoFrameLayout {



    private ImageButton mDecreaseImageButton;
    private EditText mEditText;
    private ImageButton mIncreaseImageButton;

    /**
     * Receives only the number, for taps and repeated steps. setNumber and setMaxValue do not call
     * it.
     */
    private OnNumberChangedListener mOnNumberChangedListener;
    /**
     * -1 means no bound. setMaxValue stores any value as given, and clamping applies only when the
     * bound is positive.
     */
    private int maxValue = -1;
    private View mTouchView;


    public interface OnNumberChangedListener {
        void onNumberChanged(int number);
    }

    public NumberView(Context context) {
        super(context);

        init();
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Field initializers have already run when the constructors call this, so the shared listeners
     * are non-null here.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_number_view, this, true);

        mDecreaseImageButton = (ImageButton) findViewById(R.id.mDecreaseImageButton);
        mDecreaseImageButton.setOnClickListener(mOnClickListener);
        mDecreaseImageButton.setOnTouchListener(mOnTouchListener);
        mDecreaseImageButton.setOnLongClickListener(mOnLongClickListener);

        mEditText = (EditText) findViewById(R.id.mEditView);

        mIncreaseImageButton = (ImageButton) findViewById(R.id.mIncreaseImageButton);
        mIncreaseImageButton.setOnClickListener(mOnClickListener);
        mIncreaseImageButton.setOnTouchListener(mOnTouchListener);
        mIncreaseImageButton.setOnLongClickListener(mOnLongClickListener);

        // Starts with the disabled minus image for an empty field, which taps read as 1. The
        // button stays enabled until setNumber or a tap updates it.
        mDecreaseImageButton.setImageResource(R.mipmap.btn_decrease_dis);
    }

    /**
     * Writes the number unclamped and refreshes only the minus button. The plus button keeps
     * whatever state the last tap or setMaxValue left.
     */
    public void setNumber(int number) {
        mEditText.setText(String.valueOf(number));
        mDecreaseImageButton.setEnabled(number != 1);
        if (mDecreaseImageButton.isEnabled()) {
            mDecreaseImageButton.setImageResource(R.mipmap.btn_decrease_nor);
        } else {
            mDecreaseImageButton.setImageResource(R.mipmap.btn_decrease_dis);
        }
    }

    /**
     * The bound is stored as given. Example: text 7 with setMaxValue(4) shows 4 and disables plus.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;

        String valueString = mEditText.getText().toString();
        if (TextUtils.isEmpty(valueString)) {
            valueString = "1";
        }

        int value = Integer.parseInt(valueString);
        if (this.maxValue > 0 && value > maxValue) {
            value = maxValue;
            mEditText.setText(String.valueOf(maxValue));
        }
        // A non-positive bound skips the clamp above, and plus is then disabled only if the value
        // equals it exactly.
        mIncreaseImageButton.setEnabled(value != maxValue);
        if (mIncreaseImageButton.isEnabled()) {
            mIncreaseImageButton.setImageResource(R.mipmap.btn_increase_nor);
        } else {
            mIncreaseImageButton.setImageResource(R.mipmap.btn_increase_dis);
        }
    }

    public void setOnNumberChangedListener(OnNumberChangedListener mOnNumberChangedListener) {
        this.mOnNumberChangedListener = mOnNumberChangedListener;
    }

    /**
     * Returns 0 when the text does not parse, such as an empty field, though taps read an empty
     * field as 1.
     */
    public int getNumber() {
        int result = 0;
        String valueStr = mEditText.getText().toString();
        if (valueStr == null) {
            result = 1;
        } else {
            try {
                result = Integer.parseInt(mEditText.getText().toString());
            } catch (Exception e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * The button id selects the direction; any id other than plus decrements, with a floor of 1.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            String valueString = mEditText.getText().toString();
            if (TextUtils.isEmpty(valueString)) {
                valueString = "1";
            }

            int value = Integer.parseInt(valueString);
            if (id == R.id.mIncreaseImageButton) {
                value = value + 1;
                // Example: text 5 with maxValue 5 gives 6, which is clamped back to 5, and the
                // listener still gets 5.
                if (maxValue > 0 && value > maxValue) {
                    value = maxValue;
                }
            } else {
                if (value <= 1) {
                    value = 1;
                } else {
                    value = value - 1;
                }
            }

            mEditText.setText(String.valueOf(value));

            // Both buttons are refreshed here directly; minus is disabled exactly at 1.
            mDecreaseImageButton.setEnabled(value != 1);
            if (mDecreaseImageButton.isEnabled()) {
                mDecreaseImageButton.setImageResource(R.mipmap.btn_decrease_nor);
            } else {
                mDecreaseImageButton.setImageResource(R.mipmap.btn_decrease_dis);
            }

            mIncreaseImageButton.setEnabled(value != maxValue);
            if (mIncreaseImageButton.isEnabled()) {
                mIncreaseImageButton.setImageResource(R.mipmap.btn_increase_nor);
            } else {
                mIncreaseImageButton.setImageResource(R.mipmap.btn_increase_dis);
            }

            if (mOnNumberChangedListener != null) {
                mOnNumberChangedListener.onNumberChanged(value);
            }
        }
    };

    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling the touch ends long-press repetition. Returning false
                    // leaves click and long-click detection to the button.
                    mTouchView = null;
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false lets Android also deliver a normal click on release, one more step
            // after the repeated ones.
            mTouchView = v;
            v.postDelayed(mRunnable, 100);
            return false;
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the enabled state before stepping, so the run after the button becomes
            // disabled clears mTouchView and stops. Example: value 4, maxValue 5, plus held: one
            // run steps to 5 and reschedules, and the next sees plus disabled and ends.
            if (mTouchView != null && !mTouchView.isEnabled()) {
                mTouchView = null;
            }
            if (mTouchView != null) {
                mOnClickListener.onClick(mTouchView);
                mTouchView.postDelayed(mRunnable, 100);
            }
        }
    };
}
