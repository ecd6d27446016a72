/*
 * Adds extension functions to Activity and FragmentActivity for reading the activity's manifest
 * meta-data, measuring the display, changing fragments, reading and writing values in
 * SharedPreferences, and showing long snackbars. Every fragment helper begins a transaction on
 * supportFragmentManager and ends by passing it to commitOrAllowStateLoss, which chooses between
 * commit and commitAllowingStateLoss depending on whether state has been saved. The preference
 * getters and put all open the same private file named after packageName, so a value put under a
 * key is read back by the getter of the matching type.
 */
@file:JvmName("ActivityKt")

package com.dalvanix.framework.extension

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentTransaction
import android.util.DisplayMetrics
import android.view.View

fun Activity.currentActivity(): Activity {
    return this
}

/**
 * Returns the String meta-data stored under key in this activity's manifest entry, or "" when the
 * activity info can't be found, there is no meta-data bundle, the bundle is empty or the key is
 * absent.
 */
fun Activity.getActivityMetaData(key: String): String {
    val info = try {
        packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA) ?: return ""
    } catch (e:PackageManager.NameNotFoundException) {
        return ""
    }
    // metaData?.isEmpty is null when there is no bundle, and null != false is true, so a missing
    // bundle and an empty bundle both return "".
    return if (info.metaData?.isEmpty != false) "" else info.metaData.getString(key) ?: ""
}

/**
 * 获取对应Activity的根布局，即setContentView设置的布局
 */
fun Activity.getRootView(): View {
    // android.R.id.content is the frame that setContentView fills, so the layout that was set is a
    // child of the view returned here.
    return window.decorView.findViewById(android.R.id.content) as View
}

/**
 * 获取屏幕尺寸
 */
fun Activity.getScreenSize(): DisplayMetrics {
    val size = DisplayMetrics()
    val wm = this.windowManager
    // getMetrics fills size with the usable display area, which can be smaller than the physical
    // screen; isNavigationBarExist compares the two.
    wm!!.defaultDisplay.getMetrics(size)
    return size
}

/**
 * 手机是否有底部导航栏
 */
fun Activity.isNavigationBarExist(): Boolean {
    val windowManager = this.windowManager
    val d = windowManager.defaultDisplay

    val realDisplayMetrics = DisplayMetrics()
    // getRealMetrics exists only from API 17. Below that level realDisplayMetrics keeps its zero
    // sizes, so both differences are negative and the function returns false.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        d.getRealMetrics(realDisplayMetrics)
    }

    val realHeight = realDisplayMetrics.heightPixels
    val realWidth = realDisplayMetrics.widthPixels

    val displayMetrics = DisplayMetrics()
    d.getMetrics(displayMetrics)

    val displayHeight = displayMetrics.heightPixels
    val displayWidth = displayMetrics.widthPixels

    // Extra real pixels on either axis count as a bar, because in landscape the bar takes width.
    // For example, a real size of 1080x2340 against a usable size of 1080x2208 leaves 132 pixels
    // and returns true.
    return realWidth - displayWidth > 0 || realHeight - displayHeight > 0
}

/**
 * 添加fragment至当前Activity
 */
fun FragmentActivity.addSupportFragment(containerResId: Int,
                                        fragment: Fragment,
                                        tag: String? = null) {
    val transaction = supportFragmentManager.beginTransaction()
    transaction.add(containerResId, fragment, tag)
    commitOrAllowStateLoss(transaction)
}

/**
 * commit throws once the state is saved, so then the transaction is committed accepting that the
 * change may be lost if the activity is restored.
 */
private fun FragmentActivity.commitOrAllowStateLoss(transaction: FragmentTransaction) {
    if (supportFragmentManager.isStateSaved) transaction.commitAllowingStateLoss() else transaction.commit()
}

/**
 * 替换当前Activity中指定容器布局中的fragment
 */
fun FragmentActivity.replaceSupportFragment(containerResId: Int,
                                            fragment: Fragment,
                                            tag: String? = null) {

    val transaction = supportFragmentManager.beginTransaction()

    // Without a tag the two-argument overload is used, so the fragment can't be found later by
    // switchSupportFragmentByTag.
    if (tag == null) transaction.replace(containerResId, fragment)
    else  transaction.replace(containerResId, fragment, tag)

    commitOrAllowStateLoss(transaction)

}

/**
 * Hides every fragment the manager holds, including fragment itself, and then shows fragment in
 * the same transaction, so it ends up visible. Nothing is added here, so fragment has to be
 * attached already.
 */
fun FragmentActivity.switchSupportFragment(fragment: Fragment) {

    val transaction = supportFragmentManager.beginTransaction()

    val fragments = supportFragmentManager.fragments
    // map only calls hide on each element, and its resulting list is discarded.
    fragments.map { transaction.hide(it) }

    transaction.show(fragment)

    commitOrAllowStateLoss(transaction)

}

fun FragmentActivity.switchSupportFragmentByTag(tag: String) {

    val fragments = supportFragmentManager.fragments
    val transaction = supportFragmentManager.beginTransaction()
    fragments.map { transaction.hide(it) }

    // Uses the same hiding as switchSupportFragment, but the fragment to show is looked up by its
    // tag.
    val fragment = supportFragmentManager.findFragmentByTag(tag)
    // When no fragment has the tag, the transaction is never committed, so the hides queued above
    // don't happen either.
    if (fragment != null) {
        commitOrAllowStateLoss(transaction.show(fragment))
    }

}

/**
 * Each getter returns defaultValue when key is absent.
 */
fun Activity.getString(key:String, defaultValue: String = ""): String {
    val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getString(key, defaultValue)
}

fun Activity.getInt(key:String, defaultValue: Int = 0): Int {
    val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getInt(key, defaultValue)
}

fun Activity.getLong(key:String, defaultValue: Long = 0): Long {
    val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getLong(key, defaultValue)
}

fun Activity.getFloat(key:String, defaultValue: Float = 0f): Float {
    val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getFloat(key, defaultValue)
}

fun Activity.getBoolean(key:String, defaultValue: Boolean = false): Boolean {
    val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getBoolean(key, defaultValue)
}

/**
 * Writes value with the editor method that matches its runtime type. Any other type, including
 * null, throws before anything is written. apply saves asynchronously.
 */
private fun <T> Activity.put(key:String, value:T) {
    val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    val editor = pref.edit()
    when (value) {
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is String -> editor.putString(key, value)
        is Float -> editor.putFloat(key, value)
        is Boolean -> editor.putBoolean(key, value)
        else -> throw Throwable("Type of value is not allowed")
    }
    editor.apply()
}

fun Activity.snackBar(message: CharSequence) {
    window.decorView?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
    } ?: throw NullPointerException()
}

/**
 * message is a string resource id here, not the text.
 */
fun Activity.snackBar(message: Int) {
    window.decorView?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
    } ?: throw NullPointerException()
}
