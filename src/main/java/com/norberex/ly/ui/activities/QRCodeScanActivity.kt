/*
 * Opens the camera scanner as soon as the screen is created and hands the first decoded QR text
 * back to the activity that started it.
 */
package com.norberex.ly.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.norberex.ly.R
import com.norberex.ly.toast
import com.dalvanix.framework.context.BaseActivity

import kotlinx.android.synthetic.main.activity_qrcode_scan.*

/**
 * 扫码
 */
open class QRCodeScanActivity : BaseActivity(), QRCodeView.Delegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_scan)
        (mZXingView as ZXingView).startSpot()
        // This activity receives the success and camera-error callbacks below.
        mZXingView.setDelegate(this)
    }

    /*
    * 识别成功回调
    * */
    override fun onScanQRCodeSuccess(result: String?) {
        val data = Intent().apply {
            // The decoded text, which may be null, goes back under the "result" extra with
            // RESULT_OK.
            putExtra("result", result)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {
        // On camera failure the screen closes without setting a result, so the caller gets
        // RESULT_CANCELED.
        toast("摄像头打开失败")
        finish()
    }

    override fun onDestroy() {
        // Scanning and the camera are both stopped before the activity is torn down.
        mZXingView.stopSpot()
        mZXingView.stopCamera()
        super.onDestroy()
    }
}
