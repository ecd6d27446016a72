/*
 * Shows the splash layout, then goes on to the main screen. On Android 6.0 and later it first
 * requests storage, location and phone-state permissions; on older versions it goes on straight
 * away. Granting and denying both end in jump, so the app never stops at the splash.
 */
package com.norberex.ly.ui.activities

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager

import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.norberex.ly.R
import com.norberex.ly.toast
import com.norberex.ly.utils.SharedPrefsUtil
import com.dalvanix.framework.context.BaseActivity

/**
 * 启动页
 */
open class SplashActivity : BaseActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission()
        } else {
            jump()
        }
    }

    /**
     * 权限检查
     */
    fun checkPermission() {
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            @SuppressLint("MissingPermission")
            override fun permissionGranted(permissions: Array<String>) {

                //获得设备ID
                val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Only on the granted path is the device id read and stored under the "imei" key.
                val imei = tm.deviceId
                SharedPrefsUtil.putString(this@SplashActivity, "imei", imei)
                jump()
            }

            override fun permissionDenied(permissions: Array<String>) {
                // Denial only shows a toast, and the app still continues.
                this@SplashActivity.toast(R.string.toast_not_grant_permission)
                jump()
            }
        }, arrayOf(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.ACCESS_FINE_LOCATION, permission.READ_PHONE_STATE))
    }

    private fun jump() {
        // Keeps the splash visible for 1500 ms before opening MainActivity_.
        handler.postDelayed({
            MainActivity_.intent(currentContext).start()
            finish()
            // Called after finish, so the fade-in and splash-out animations play as the splash
            // closes.
            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_out)
        }, 1500)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
