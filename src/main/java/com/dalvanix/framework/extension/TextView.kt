/*
 * Adds TextView setters that fill a format string with arguments or resolve a color resource
 * through getColorByRes.
 */
package com.dalvanix.framework.extension

import android.widget.TextView

fun TextView.setText(value: String, vararg args: String) {
    text = String.format(value, *args)
}

fun TextView.setText(valueRes: Int, vararg args: String) {
    text = resources.getString(valueRes, *args)
}

fun TextView.setTextColorRes(colorRes: Int) {
    setTextColor(context.getColorByRes(colorRes))
}
