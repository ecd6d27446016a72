/*
 * Gives Context helpers for package details, meta-data, resources, system bar heights and dp/sp/px
 * conversion. Each call reads the PackageManager, application info, resources or display metrics
 * afresh and keeps no state. Lookups that fail fall back to fixed defaults or an empty string.
 */
package com.dalvanix.framework.extension

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils

/**
 * 应用是否安装
 */
fun Context.isAppInstalled(packageName: String): Boolean {
    if (TextUtils.isEmpty(packageName))
        return false
    val packageManager = packageManager
    // Fetches the whole package list and scans it for an exact name match, so the cost grows with
    // the number of packages visible to the app.
    val pInfo = packageManager.getInstalledPackages(0)
    return pInfo.any {
        it.packageName == packageName
    }
}

/**
 * 获取应用版本名称
 */
fun Context.getAppVersionName(): String {
    // Any exception, including a missing package, yields "1.0.0".
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        packageInfo.versionName
    } catch (e: Exception) {
        "1.0.0"
    }
}

/**
 * 获取应用版本号
 */
fun Context.getAppVersionCode(): Int {
    // Keeps 1 if the package lookup throws.
    var code = 1
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        code = packageInfo.versionCode
    } catch (e: Exception) {
    }
    return code
}

/**
 * 获取应用元数据
 */
fun Context.getApplicationMetaData(key: String): String {
    val metaData = applicationInfo.metaData
    // Returns "" when there is no meta-data bundle, when it is empty, or when the key is absent or
    // not stored as a string.
    return if (null != metaData && !metaData.isEmpty) {
        metaData.getString(key) ?: ""
    } else {
        ""
    }
}

/**
 * 用当前上下文获取某颜色资源值
 * @param res Int
 * @return Int
 */
fun Context.getColorByRes(res: Int): Int {
    return resources.getColor(res)
}


/**
 * 用当前上下文获取某颜色资源的颜色状态列表(用于着色)
 * @param res Int
 * @return ColorStateList
 */
fun Context.getColorStatusListByRes(res: Int): ColorStateList {
    return resources.getColorStateList(res)
}

/**
 * 用当前上下文获取某Drawable资源
 * @param drawableRes Int
 * @return Drawable
 */
fun Context.getDrawableByRes(drawableRes: Int): Drawable {
    return resources.getDrawable(drawableRes)
}


/**
 * 获取状态栏高度
 */
fun Context.getStatusBarHeight(): Int {
    var result = 0
    // getIdentifier returns 0 when the dimen is not found, so the height stays 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0)
        result = resources.getDimensionPixelSize(resourceId)
    return result
}


/**
 * 获取导航栏高度
 */
fun Context.getNavigationBarHeight(): Int {
    // Unlike getStatusBarHeight, there is no zero check here, so a missing dimen makes
    // getDimensionPixelSize throw Resources.NotFoundException.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return resources.getDimensionPixelSize(resourceId)
}

/**
 * 根据手机的分辨率将dp(像素)转成为px
 */
@Suppress("DEPRECATION")
fun Context.dip2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at density
    // 2.75 gives 27.5 + 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率将px(像素)转成为dp
 */
@Suppress("DEPRECATION")
fun Context.px2dip(pxValue: Float): Float {
    val scale = resources.displayMetrics.density
    // The Float result is returned unrounded: 30px at density 3.0 gives 10.
    return pxValue / scale
}

/**
 * 根据手机的分辨率将sp转成为px(像素)
 */
@Suppress("DEPRECATION")
fun Context.sp2px(dpValue: Float): Int {
    // scaledDensity includes the user's font scale, so 14sp at 3.0 gives 42 + 0.5, which truncates
    // to 42.
    val scale = resources.displayMetrics.scaledDensity
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率将px(像素)转成为sp
 */
@Suppress("DEPRECATION")
fun Context.px2sp(pxValue: Float): Float {
    val scale = resources.displayMetrics.scaledDensity
    // Same as px2dip: the Float result is returned unrounded.
    return pxValue / scale
}
