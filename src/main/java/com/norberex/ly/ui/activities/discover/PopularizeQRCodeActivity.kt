/*
 * Shows the logged-in user's name, phone and round avatar. It fetches a promotion URL for the
 * product id from the server, draws that URL as a QR code and lets the user share the link to
 * WeChat or WeChat Moments through the Umeng share panel. Control runs from init to the
 * no-argument createQRCode, which makes the request and, on success, stores the URL in data and
 * passes it to createQRCode(content) to build the bitmap. The data field is shared state: sharing
 * is refused until a request has succeeded. Pending requests are cancelled and the bitmap is
 * recycled in onDestroy.
 */
package com.norberex.ly.ui.activities.discover

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.trinea.android.common.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.norberex.ly.R
import com.norberex.ly.R.id
import com.norberex.ly.R.mipmap
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.User
import com.dalvanix.framework.context.BaseActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.CropCircleTransformation
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import java.util.Hashtable

@EActivity(R.layout.activity_discover_popularize_qrcode)
open class PopularizeQRCodeActivity : BaseActivity() {

    /**
     * Injected from the launching intent's extras; being lateinit, any read before injection
     * throws.
     */
    @Extra
    lateinit var goodId: String

    /**
     * Promotion URL from the last successful request, used both as the QR content and as the
     * shared link; null until then.
     */
    private var data: String? = null
    /**
     * Kept in a field so onDestroy can recycle its pixel memory.
     */
    private var mQRCodeBitmap: Bitmap? = null
    /**
     * Each request's Disposable is added here through doOnSubscribe, so onDestroy can cancel
     * requests that are still in flight.
     */
    private val mDisposables = CompositeDisposable()

    /**
     * Runs after the layout is bound, so the findViewById lookups below resolve. With no logged-in
     * user, only a toast is shown and no request is made.
     */
    @AfterViews
    fun init() {
        if (User.get() == null) {
            ToastUtils.show(applicationContext, R.string.toast_not_login)
        } else {
            var mUserNameTextView = findViewById<TextView>(id.mUserNameTextView) as TextView
            mUserNameTextView.text = User.get().idcardName

            var mPhoneTextView = findViewById<TextView>(id.mPhoneTextView) as TextView
            mPhoneTextView.text = User.get().phone

            var logoPath = User.get().avatar

            // Crops the avatar to a circle and shows the default user icon while it loads.
            Glide.with(this@PopularizeQRCodeActivity)
                    .load(logoPath)
                    .bitmapTransform(CropCircleTransformation(applicationContext))
                    .placeholder(mipmap.ic_default_user_logo)
                    .into(findViewById<ImageView>(id.mUserLogoImageView) as ImageView)
            createQRCode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending URL request, so onSuccess and onFailed no longer touch this activity's
        // views.
        mDisposables.dispose()

        // The isRecycled check and the nulling of the field stop a second recycle call on the same
        // bitmap.
        if ((mQRCodeBitmap != null) && (!mQRCodeBitmap!!.isRecycled)) {
            mQRCodeBitmap!!.recycle()
            mQRCodeBitmap = null
        }
    }

    private fun createQRCode() {
        // The request runs on the IO scheduler, but results are delivered on the main thread
        // because both callbacks change views.
        RetrofitUtil.createApi(Apis::class.java)
                .getDiscoverQRCodeUrl(goodId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : BasicResultHandlerObserver<BasicResult<String>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicResult<String>?) {
                        ToastUtils.show(applicationContext, e.message)
                        // Shows the failure hint, which is also the tap target for a retry, and
                        // hides the spinner.
                        findViewById<TextView>(id.mQRCodeLoadFailedHintTextView).visibility = View.VISIBLE
                        findViewById<ProgressBar>(id.mQRCodeLoadingProgressBar).visibility = View.GONE
                    }

                    override fun onSuccess(value: BasicResult<String>) {
                        // The URL is stored before encoding, so sharing still works even if the
                        // bitmap below fails to build.
                        data = value.data
                        findViewById<TextView>(id.mQRCodeLoadFailedHintTextView).visibility = View.GONE
                        findViewById<ProgressBar>(id.mQRCodeLoadingProgressBar).visibility = View.GONE

                        mQRCodeBitmap = createQRCode(data!!)

                        // A null result means encoding threw an exception. The same retry hint as
                        // for a network failure is shown.
                        if (mQRCodeBitmap == null) {
                            findViewById<TextView>(id.mQRCodeLoadFailedHintTextView).visibility = View.VISIBLE
                            findViewById<ProgressBar>(id.mQRCodeLoadingProgressBar).visibility = View.GONE
                        } else {
                            var mQRCodeImageView = findViewById<ImageView>(id.mQRCodeImageView) as ImageView
                            mQRCodeImageView.setImageBitmap(mQRCodeBitmap)
                        }
                    }
                })

    }

    /**
     * Builds a QR image of the content at 500x500, with one pixel per matrix cell. Any exception
     * is caught and returned as null instead of being thrown to the caller.
     */
    private fun createQRCode(content: String): Bitmap? {
        try {
            //图像数据转换,使用矩阵转换
            val hst = Hashtable<EncodeHintType, Any>()
            // Encodes the text as UTF-8 so non-ASCII characters in the content survive.
            hst[EncodeHintType.CHARACTER_SET] = "utf-8"
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 500, 500, hst)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // Pixels are stored row by row: cell (x, y) goes to index y*width+x, so with width
            // 500, cell (3, 2) is index 1003.
            val pixels = IntArray(width * height)
            //下面这里按照二维码的算法,逐个生成二维码的图片,
            //两个for循环是图片横列扫描的结果
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y)) {
                        // Set cells become opaque black and all other cells opaque white.
                        pixels[y * width + x] = 0xff000000.toInt()
                    } else {
                        pixels[y * width + x] = 0xffffffff.toInt()
                    }
                }
            }
            //生成二维码图片的格式,使用RGB_565
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Puts the view back into the loading state and repeats the whole request.
     */
    @Click(id.mQRCodeLoadFailedHintTextView)
    internal fun onRefreshQRCodeClick() {
        findViewById<TextView>(id.mQRCodeLoadFailedHintTextView).visibility = View.GONE
        findViewById<ProgressBar>(id.mQRCodeLoadingProgressBar).visibility = View.VISIBLE
        createQRCode()
    }

    //分享
    override fun onRightClick(v: View) {
        // Sharing is allowed only after a request has succeeded and set data.
        if (data == null) {
            ToastUtils.show(applicationContext, "未能生成二维码,不能分享!")
        } else {
            var thumb = UMImage(this, mipmap.ic_launcher_square)
            var web = UMWeb(data!!)
            web.setThumb(thumb)
            web.description = "推荐商品"
            web.title = "快分享给朋友，体验消费商带来的乐趣和收益吧。"

            // The share panel offers only WeChat and WeChat Moments.
            ShareAction(this@PopularizeQRCodeActivity)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(object : UMShareListener {
                        override fun onStart(share_media: SHARE_MEDIA) {}

                        override fun onResult(share_media: SHARE_MEDIA) {
                            ToastUtils.show(applicationContext, "分享成功!")
                        }

                        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                            ToastUtils.show(applicationContext, "分享失败!")
                        }

                        override fun onCancel(share_media: SHARE_MEDIA) {
                            ToastUtils.show(applicationContext, "你已取消分享!")
                        }
                    })
                    .open()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to Umeng so it can finish the share flow and call the listener above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
