/*
 * Shows the installed app version on the about screen and turns repeated taps on that version
 * label into a hidden switch for a stored boolean flag. init fills the label once the views are
 * bound. Each tap goes through onVersionTextListener, which counts taps in onClickCount and, on
 * the eleventh, resets the count and toggles the flag in shared preferences.
 */
package com.norberex.ly.ui.activities.settings

import com.norberex.ly.Application
import com.norberex.ly.R
import com.norberex.ly.utils.SharedPrefsUtil
import com.dalvanix.framework.context.BaseActivity
import kotlinx.android.synthetic.main.activity_about.*
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.jetbrains.anko.toast

/**
 * 关于
 */
@EActivity(R.layout.activity_about)
open class AboutActivity: BaseActivity(){
    /**
     * 点击次数
     */
    var onClickCount = 0

    @AfterViews
    internal fun init(){
        // If the package lookup throws, the label falls back to "1.0.0" and the early return skips
        // the normal assignment, so pmInfo below is never null.
        val pmInfo = try {
            this.packageManager.getPackageInfo(this.packageName, 0)
        }catch (e: Exception){
            mVersionTextView.text = getString(R.string.version_code_with_args, "1.0.0")
            return
        }
        mVersionTextView.text = getString(R.string.version_code_with_args, pmInfo.versionName)
    }

    @Click(R.id.mVersionTextView)
    internal fun onVersionTextListener(){
        // Taps 1 to 10 only raise the count from 0 to 10. The 11th tap finds it at 10, resets it
        // to 0 and flips the flag, so every 11 taps make one toggle.
        if(onClickCount < 10){
            onClickCount++
        }else{
            onClickCount = 0
            // The flag defaults to false when it has never been written, so the first toggle
            // stores true.
            val isDebug = SharedPrefsUtil.getBoolean(Application.instance, "is_debug_rewrite", false)
            val debugValue = !isDebug
            SharedPrefsUtil.putBoolean(Application.instance, "is_debug_rewrite", debugValue)
            toast("已为你切换服务器：${if (debugValue) "https://api.shop.example/app-api" else "https://api.shop.example/app-api"}")
        }
    }


}
