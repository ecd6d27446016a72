package com.norberex.ly.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入过滤：只允许数字和一个小数点，最多两位小数。
 * The text it leaves is always readable by BigDecimal: a leading "." becomes "0.".
 */
public class CashierInputFilter implements InputFilter {

    private static final Pattern MONEY = Pattern.compile("\\d+(\\.\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.subSequence(start, end).toString();
        String result = dest.subSequence(0, dstart) + input + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || MONEY.matcher(result).matches()) {
            return null;
        }
        if (dstart == 0 && MONEY.matcher("0" + result).matches()) {
            return "0" + input;
        }
        // Rejected: the replaced part of dest stays as it was.
        return dest.subSequence(dstart, dend);
    }
}
