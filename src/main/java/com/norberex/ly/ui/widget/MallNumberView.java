/*
 * A quantity stepper made of a minus button, a text field and a plus button inflated from a
 * layout. It keeps the number at least 1 and, once setMaxValue is called, at most maxValue. Taps
 * and setter calls all end in checkButtonClickable, which re-reads the text and enables or greys
 * out each button at the bounds. A long press on either button starts mRunnable, which repeats the
 * tap every 100 ms through the same click listener, so the listener receives each step. The touch,
 * long-click and runnable listeners share mTouchView to start and stop that repetition.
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

public class MallNumberView extends AutoFrameLayout {
    private ImageButton mDecreaseImageButton;
    private EditText mEditText;
    private ImageButton mIncreaseImageButton;

    /**
     * Receives each value produced by a tap or a repeated long-press step, even when clamping left
     * it unchanged. setNumber and setMaxValue do not notify it.
     */
    private OnNumberChangedListener mOnNumberChangedListener;
    /**
     * -1 means no upper bound. setMaxValue raises anything below 1 to 1, so once set the bound is
     * at least 1.
     */
    private int maxValue = -1;
    /**
     * The button being held for long-press repetition, or null when none is.
     */
    private View mTouchView;

    public interface OnNumberChangedListener {
        void onNumberChanged(MallNumberView view, int number);
    }

    public MallNumberView(Context context) {
        super(context);

        init();
    }

    public MallNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MallNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * The listener fields are already assigned when this runs, because Java runs field
     * initializers right after the super constructor returns. Inflating with attachToRoot true
     * makes the layout's children part of this view, so findViewById finds them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_mall_number_view, this, true);

        mDecreaseImageButton = (ImageButton) findViewById(R.id.mDecreaseImageButton);
        mDecreaseImageButton.setOnClickListener(mOnClickListener);
        mDecreaseImageButton.setOnTouchListener(mOnTouchListener);
        mDecreaseImageButton.setOnLongClickListener(mOnLongClickListener);

        mEditText = (EditText) findViewById(R.id.mEditView);

        mIncreaseImageButton = (ImageButton) findViewById(R.id.mIncreaseImageButton);
        mIncreaseImageButton.setOnClickListener(mOnClickListener);
        mIncreaseImageButton.setOnTouchListener(mOnTouchListener);
        mIncreaseImageButton.setOnLongClickListener(mOnLongClickListener);

        // Starts with the image checkButtonClickable uses for a disabled minus button, matching an
        // empty field, which the class reads as 1. The button itself stays enabled until the first
        // setNumber or setMaxValue.
        mDecreaseImageButton.setImageResource(R.mipmap.btn_mall_decrease_pressed);
    }

    /**
     * Clamps only against an upper bound: with maxValue 5, setNumber(8) shows 5. Values below 1
     * are written as given.
     */
    public void setNumber(int number) {
        mEditText.setText(String.valueOf(maxValue != -1 && number > maxValue ? maxValue : number));
        checkButtonClickable();
    }

    public void setMaxValue(int maxValue) {
        // Example: setMaxValue(0) sets the bound to 1.
        if (maxValue < 1) {
            maxValue = 1;
        }

        this.maxValue = maxValue;

        String valueString = mEditText.getText().toString();
        if (TextUtils.isEmpty(valueString)) {
            valueString = "1";
        }

        int value = Integer.parseInt(valueString);
        // Example: with text 7, setMaxValue(4) shows 4, and checkButtonClickable then disables
        // plus.
        if (this.maxValue > 0 && value > maxValue) {
            mEditText.setText(String.valueOf(maxValue));
        }

        checkButtonClickable();
    }

    /**
     * Decides from the text alone, so it must run after every write to the field. Minus is
     * disabled at exactly 1 and plus at exactly maxValue; with no bound (-1), plus stays enabled.
     * Disabled buttons get the pressed-state images.
     */
    private void checkButtonClickable() {
        String valueString = mEditText.getText().toString();
        if (TextUtils.isEmpty(valueString)) {
            valueString = "1";
        }

        int number = Integer.parseInt(valueString);

        mDecreaseImageButton.setEnabled(number != 1);
        if (mDecreaseImageButton.isEnabled()) {
            mDecreaseImageButton.setImageResource(R.mipmap.btn_mall_decrease_nor);
        } else {
            mDecreaseImageButton.setImageResource(R.mipmap.btn_mall_decrease_pressed);
        }

        mIncreaseImageButton.setEnabled(maxValue == -1 || number != maxValue);
        if (mIncreaseImageButton.isEnabled()) {
            mIncreaseImageButton.setImageResource(R.mipmap.btn_mall_increase_nor);
        } else {
            mIncreaseImageButton.setImageResource(R.mipmap.btn_mall_increase_pressed);
        }
    }

    public void setOnNumberChangedListener(OnNumberChangedListener mOnNumberChangedListener) {
        this.mOnNumberChangedListener = mOnNumberChangedListener;
    }

    /**
     * Returns the parsed text, or 0 when it does not parse, such as an empty field, whereas the
     * other methods read an empty field as 1.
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
     * Shared by both buttons and by mRunnable. The button's id picks the direction, and any id
     * other than plus decrements.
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
                // Example: text 5 with maxValue 5 gives 6, which is clamped back to 5.
                if (maxValue > 0 && value > maxValue) {
                    value = maxValue;
                }
            } else {
                // Floor of 1: a value of 1 or less becomes 1.
                if (value <= 1) {
                    value = 1;
                } else {
                    value = value - 1;
                }
            }


            mEditText.setText(String.valueOf(value));

            // Refreshing the buttons before notifying lets mRunnable see a just-disabled button
            // and stop.
            checkButtonClickable();

            if (mOnNumberChangedListener != null) {
                mOnNumberChangedListener.onNumberChanged(MallNumberView.this, value);
            }
        }
    };

    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing mTouchView here stops long-press repetition, as does the button
                    // becoming disabled; returning false keeps normal click and long-click handling.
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
            mTouchView = v;
            // Holding a button repeats its click every 100 ms until ACTION_UP or ACTION_CANCEL
            // clears mTouchView or the button gets disabled, which stops the loop in mRunnable.
            v.postDelayed(mRunnable, 100);
            // Returning false leaves the long press unconsumed, so Android also delivers a normal
            // click when the finger lifts, adding one more step.
            return false;
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: value 4, maxValue 5, plus held. The first run steps to 5,
            // checkButtonClickable disables plus, and the loop ends without rescheduling.
            if (mTouchView != null) {
                mOnClickListener.onClick(mTouchView);
                if (mTouchView.isEnabled()) {
                    mTouchView.postDelayed(mRunnable, 100);
                } else {
                    mTouchView = null;
                }
            }
        }
    };
}
