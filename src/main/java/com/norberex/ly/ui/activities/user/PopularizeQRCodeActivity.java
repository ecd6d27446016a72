/*
 * Shows the signed-in user's avatar, name and phone, fetches a promotion link from the server,
 * draws it locally as a black-and-white QR bitmap, and lets the user share that link through the
 * share SDK. Loading starts in init once the views are bound. createQRCode() requests the link on
 * an IO thread and, back on the main thread, passes the url to createQRCode(String) for encoding.
 * The fetched Popularize is kept in data, which must be set before onRightClick will share. The
 * encoded bitmap is kept in mQRCodeBitmap until onDestroy recycles it. The refresh button resets
 * the loading and failure views and runs the same request again.
 */
package com.norberex.ly.ui.activities.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Popularize;
import com.norberex.ly.bean.User;
import com.dalvanix.framework.context.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Hashtable;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_popularize_qrcode)
public class PopularizeQRCodeActivity extends BaseActivity {


    @ViewById
    ImageView mUserLogoImageView;
    @ViewById
    TextView mUserNameTextView;
    @ViewById
    TextView mPhoneTextView;
    @ViewById
    ImageView mQRCodeImageView;
    @ViewById
    ProgressBar mQRCodeLoadingProgressBar;
    @ViewById
    TextView mQRCodeLoadFailedHintTextView;

    /**
     * Holds the last encoded QR image shown in mQRCodeImageView; onDestroy recycles it, so it must
     * not be drawn after that.
     */
    private Bitmap mQRCodeBitmap;


    /**
     * Null until a link request succeeds; onRightClick refuses to share while it is null.
     */
    private Popularize data;


    @AfterViews
    public void init() {
        // With no signed-in user only a toast is shown and no link request is made, so data stays
        // null and sharing is refused.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
        } else {
            mUserNameTextView.setText(User.get().idcardName);
            mPhoneTextView.setText(User.get().phone);
            String logoPath = User.get().avatar;

            // The avatar is cropped to a circle, and the default user logo shows while it loads.
            Glide.with(this).load(logoPath)
                    .bitmapTransform(new CropCircleTransformation(getApplicationContext()))
                    .placeholder(R.mipmap.ic_default_user_logo)
                    .into(mUserLogoImageView);
            createQRCode();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check avoids recycling twice, and clearing the field drops the reference
        // to the freed pixels.
        if (mQRCodeBitmap != null && !mQRCodeBitmap.isRecycled()) {
            mQRCodeBitmap.recycle();
            mQRCodeBitmap = null;
        }
    }

    private void createQRCode() {
        // The request runs on an IO thread and results arrive on the main thread, because both
        // callbacks update views.
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult<Popularize>> call = api.getQRCodeUrl();
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult<Popularize>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult<Popularize> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                        // On failure the spinner is replaced by the failure hint, where the
                        // refresh button can start another request.
                        mQRCodeLoadFailedHintTextView.setVisibility(View.VISIBLE);
                        mQRCodeLoadingProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(BasicResult<Popularize> value) {
                        // data is stored before encoding, so sharing still works even if local
                        // encoding fails below.
                        data = value.data;
                        mQRCodeLoadFailedHintTextView.setVisibility(View.GONE);
                        mQRCodeLoadingProgressBar.setVisibility(View.GONE);
                        // A null bitmap means encoding threw, for example on an empty or null url,
                        // so the failure hint is shown instead of an image.
                        mQRCodeBitmap = createQRCode(data.url);
                        if (mQRCodeBitmap == null) {
                            mQRCodeLoadFailedHintTextView.setVisibility(View.VISIBLE);
                            mQRCodeLoadingProgressBar.setVisibility(View.GONE);
                        } else {
                            mQRCodeImageView.setImageBitmap(mQRCodeBitmap);
                        }
                    }
                });
    }

    @Nullable
    private Bitmap createQRCode(String content) {
        Bitmap bitmap;
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符转码格式设置
            QRCodeWriter writer = new QRCodeWriter();
            //生成500x500的二维码矩阵
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500, hints);
            // Width and height are read back from the matrix instead of assuming 500, because the
            // writer returns a larger matrix when the code needs more modules than the requested
            // size holds.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            // Each set module becomes opaque black and each clear one opaque white. pixels is
            // row-major, so module (x, y) lands at y * width + x; for example, (3, 2) in a
            // 500-wide matrix is index 1003.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int color = 0xffffffff;
                    if (bitMatrix.get(x, y)) {
                        color = 0xff000000;
                    }
                    pixels[y * width + x] = color;
                }
            }
            // RGB_565 is enough because the image has only two opaque colours, and it uses half
            // the memory of ARGB_8888.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    @Click(R.id.mRefreshQRCodeTextView)
    void onRefreshQRCodeClick() {
        // Puts the views back into the loading state before refetching; onSuccess or onFailed
        // resets them afterwards.
        mQRCodeLoadFailedHintTextView.setVisibility(View.GONE);
        mQRCodeLoadingProgressBar.setVisibility(View.VISIBLE);
        createQRCode();
    }

    @Override
    public void onRightClick(View v) {
        // Only a successful link request sets data, so this branch blocks sharing until then.
        if (data == null) {
            ToastUtils.show(getApplicationContext(), "未能生成二维码,不能分享!");
        } else {
            // Shares the link as a web card with the launcher icon as thumbnail, and the share
            // panel offers only the two WEIXIN targets.
            UMImage thumb = new UMImage(this, R.mipmap.ic_launcher_square);
            UMWeb web = new UMWeb(data.getUrl());
            web.setThumb(thumb);
            web.setDescription("欢迎关注");
            web.setTitle("和我一起加入懒鱼大家庭吧");//标题
            new ShareAction(this).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            ToastUtils.show(getApplicationContext(), "分享成功!");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            ToastUtils.show(getApplicationContext(), "分享失败!");

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            ToastUtils.show(getApplicationContext(), "你已取消分享!");
                        }
                    })
                    .open();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can finish the share flow that
        // ShareAction started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
