/*
 * Android extension helpers. The toast overloads show a message, given as text or a string
 * resource, from a Context, Activity, Fragment or Dialog. The setText variants fill format
 * arguments into a TextView's text. The padding setters change one side of a View and keep the
 * other three.
 */
package com.norberex.ly

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import android.widget.Toast

/**
 * duration takes the platform Toast length constants and defaults to LENGTH_SHORT.
 */
fun toast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

/**
 * A call with no arguments shows a toast with empty text.
 */
fun Activity.toast(message: String? = "", duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Activity.toast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Fragment.toast(message: String? = "", duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this.context, message, duration).show()
}

fun Fragment.toast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this.context, message, duration).show()
}

fun Dialog.toast(message: String? = "", duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this.context, message, duration).show()
}

fun Dialog.toast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this.context, message, duration).show()
}

/**
 * 设置文字，格式如：Text(3)
 * @param value， 字符串，例如“就了(%1\$s)”,这里%1表示的时arg[0]，例如：%1$s甲%2$s乙
 */
fun TextView.setText(value: String, vararg args: String) {
    // Positional specifiers select arguments by index, so value "Text(%1$s)" with the argument "3"
    // sets "Text(3)".
    text = String.format(value, *args)
}

fun TextView.setText(@StringRes valueRes: Int, vararg args: String) {
    // getString formats the resource string with args the same way String.format does in the
    // overload above.
    text = resources.getString(valueRes, *args)
}

fun View.setPaddingLeft(paddingLeft: Int) {
    // The parameter hides the View property of the same name, so the new value is used for that
    // side while the other three are read back from the View unchanged.
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingTop(paddingTop: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingRight(paddingRight: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingBottom(paddingBottom: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}
