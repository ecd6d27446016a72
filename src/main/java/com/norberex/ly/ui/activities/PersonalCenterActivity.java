/*
 * Shows the logged-in user's profile screen: avatar, shortened real name, VIP badge and red-dot
 * hints. Menu taps open the authentication, bank card, member, QR code, collection and store
 * screens, chosen by the user's verification flags. Tapping the avatar starts an asynchronous
 * chain: permission check, single-image pick under request code 3, compression into a cache file
 * on an IO thread, a token fetch, a Qiniu upload, and finally a profile update that saves the new
 * avatar on the cached User. The load dialog is shown when a picked image arrives and dismissed
 * where the chain ends.
 */
package com.norberex.ly.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.norberex.ly.Application;
import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.NewUserInfo;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.authentication.AuthenticationActivity_;
import com.norberex.ly.ui.activities.authentication.AuthenticationInReviewActivity_;
import com.norberex.ly.ui.activities.authentication.AuthenticationedActivity_;
import com.norberex.ly.ui.activities.bankCardMgr.BankCardMgrActivity_;
import com.norberex.ly.ui.activities.user.MemberCenterActivity;
import com.norberex.ly.ui.activities.user.MyCollectionActivity_;
import com.norberex.ly.ui.activities.user.PopularizeQRCodeActivity_;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.LinearMenuItemVIew;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dalvanix.framework.common.ImageUtils;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_personal_center)
public class PersonalCenterActivity extends BaseActivity {

    @ViewById
    TextView mAuthenticatedImageView;

    @ViewById
    TextView mRealNameTextView;

    @ViewById
    ImageView mUserVIPLeaveImageView;

    @ViewById
    ImageView mUserLogoImageView;

    @ViewById
    LinearMenuItemVIew mRealNameAuthenticationItemButton;

    @ViewById
    LinearMenuItemVIew mBankCardItemButton;

    @ViewById
    View mRealNameAuthenticationButton;

    @ViewById
    View mNotRealNameAuthenticationButton;

    /**
     * Created only in init, and only once a user is found, so it stays null when no one is logged
     * in.
     */
    private LoadDialog mLoadDialog;

    /**
     * Runs once after the views are bound. With no logged-in user it only shows a toast. Otherwise
     * it loads the stored avatar URL as a circle crop, with the default logo shown while it loads.
     */
    @AfterViews
    public void init() {
        User user = User.get();
        if (user == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
            return;
        }
        mLoadDialog = new LoadDialog(this, false);
        String logoPath = User.get().avatar;
        Glide.with(this).load(logoPath).placeholder(R.mipmap.ic_default_user_logo)
                .bitmapTransform(new CropCircleTransformation(getApplicationContext())).into(mUserLogoImageView);
    }

    /**
     * Refreshes on every resume so changes made in the authentication or bank-card screens show on
     * return. Like init, this returns early when no user is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (User.get() == null) {
            return;
        }
        String idCardName = User.get().idcardName;
        // A name longer than four characters is cut to its first four plus "...", so a
        // seven-character name shows four characters and the ellipsis; a name of four or fewer
        // characters, or null, is set as is.
        if (idCardName != null && idCardName.length() > 4) {
            mRealNameTextView.setText(String.format("%s...", idCardName.substring(0, 4)));
        } else {
            mRealNameTextView.setText(idCardName);
        }
        // An identityFlag of 1 counts as verified: the verified badge shows and the menu item's
        // red dot hides. Any other value shows the unverified badge and the red dot.
        if (User.get().identityFlag == 1) {
            mRealNameAuthenticationButton.setVisibility(View.VISIBLE);
            mNotRealNameAuthenticationButton.setVisibility(View.GONE);
            mRealNameAuthenticationItemButton.setRedPointHintImageViewVisible(false);
        } else {
            mRealNameAuthenticationButton.setVisibility(View.GONE);
            mNotRealNameAuthenticationButton.setVisibility(View.VISIBLE);
            mRealNameAuthenticationItemButton.setRedPointHintImageViewVisible(true);
        }

        if (User.get().bindingFlag == 1) {
            mBankCardItemButton.setRedPointHintImageViewVisible(false);
        } else {
            mBankCardItemButton.setRedPointHintImageViewVisible(true);
        }
        // An empty or null level falls back to "1", so the name looked up is icon_vip1; a level of
        // "3" looks up icon_vip3 among the mipmap resources. getIdentifier returns 0 when no
        // resource has that name.
        String vipLevel = User.get().getVipLevel();
        if (TextUtils.isEmpty(vipLevel)) {
            vipLevel = "1";
        }
        mUserVIPLeaveImageView.setImageResource(getResources()
                .getIdentifier("icon_vip" + vipLevel, "mipmap", getPackageName()));
    }

    /**
     * The in-review flag is checked before identityFlag, so a pending review blocks bank card
     * management even when identityFlag is 1. An unverified user gets a dialog whose positive
     * button opens the authentication form and whose negative button only closes it.
     */
    @Click(R.id.bank_card_item_button)
    public void onBankCardItemClick() {
        if (User.get().idVerifyReqFlag == 1) {
            ToastUtils.show(getApplicationContext(), "你的实名认证还在审核中，不能管理银行卡!");
        } else if (User.get().identityFlag == 1) {
            BankCardMgrActivity_.intent(this).start();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage("你还没有实名认证，是否去认证?")
                    .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AuthenticationActivity_.intent(getCurrentContext()).start();
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    @Click(R.id.member_center_item_button)
    public void onMemberCenterItemClick() {
        Intent intent = new Intent(getApplicationContext(), MemberCenterActivity.class);
        startActivity(intent);
    }

    /**
     * Bound to both the menu item and the badge view, with the same order as the bank card click:
     * in review first, then verified, else the authentication form.
     */
    @Click({R.id.real_name_authentication_item_button, R.id.authenticated_image_view})
    public void onRealNameAuthenticationItemClick() {
        if (User.get().idVerifyReqFlag == 1) {
            AuthenticationInReviewActivity_.intent(this).start();
        } else if (User.get().identityFlag == 1) {
            AuthenticationedActivity_.intent(this).start();
        } else {
            AuthenticationActivity_.intent(this).start();
        }
    }

    @Click(R.id.popularize_qr_code_item_button)
    public void onPopularizeQRCodeItemClick() {
        PopularizeQRCodeActivity_.intent(this).start();
    }


    @Click(R.id.my_collection_item_button)
    public void onMyCollectionItemClick() {
        MyCollectionActivity_.intent(this).start();
    }

    @Click(R.id.discover_item_button)
    public void onDiscoverItemButtonClick() {
        Intent intent = new Intent(getApplicationContext(), ExpenseStoreFactoryActivity.class);
        startActivity(intent);
    }

    /**
     * On Android 6.0 and above, storage and camera permissions are requested when either is
     * missing, and the picker opens only from the granted callback. On older versions, or when
     * both are already granted, it opens at once. Both paths use request code 3, which
     * onActivityResult matches.
     */
    @Click(R.id.user_logo_image_view)
    void onUserLogoImageViewClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionsUtil.allPermissionGranted(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            //请求权限
            PermissionListener listener = new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    //权限请求成功执行方法
                    ImagePicker picker = new ImagePicker.Builder().needCamera(true).pickType(ImagePickType.SINGLE)
                            .displayer(new GlideImagePickerDisplayer()).build();
                    picker.start(getCurrentContext(), 3);
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    ToastUtils.show(getApplicationContext(), "你未允许读写存储卡权限/拍照权限，不能选择照片/拍摄照片!");
                }
            };
            PermissionsUtil.requestPermission(PersonalCenterActivity.this, listener, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        } else {
            ImagePicker picker = new ImagePicker.Builder().needCamera(true).pickType(ImagePickType.SINGLE)
                    .displayer(new GlideImagePickerDisplayer()).build();
            picker.start(this, 3);
        }
    }

    /**
     * Kept in a field because the compression step reads it later on an IO thread.
     */
    private String selectedLogoImagePath;

    /**
     * Only request code 3 with RESULT_OK is handled; a cancelled pick is ignored. A missing or
     * empty ImageBeans list returns before the dialog shows. Only the first image is used, which
     * fits the single-pick mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 3 && resultCode == RESULT_OK) {
            //resultList 为选中图片的集合
            List<ImageBean> resultList = data.getParcelableArrayListExtra("ImageBeans");
            if (resultList == null || resultList.isEmpty()) {
                return;
            }
            selectedLogoImagePath = resultList.get(0).getImagePath();
            mLoadDialog.show();
            // Compression runs on an IO thread and its result arrives on the main thread; the
            // upload chain continues only from onNext.
            io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                    final File cacheDir = new File(com.norberex.ly.Application.instance.LOCAL_IMAGE_CACHE_PATH);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // Every pick writes to the same cache path, so each new avatar replaces the
                    // previous temporary file.
                    File file = new File(com.norberex.ly.Application.instance.LOCAL_IMAGE_CACHE_PATH, "temp_user_logo.jpg");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    boolean result = ImageUtils.compressAndSaveImage(selectedLogoImagePath, file.getAbsolutePath(),
                            480, 800, 200);
                    // A failed compression becomes onError, which shows the failure toast and
                    // dismisses the dialog; success emits the cache file path.
                    if (result) {
                        subscriber.onNext(file.getAbsolutePath());
                    } else {
                        subscriber.onError(new Exception("图片压缩失败!"));
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String path) {
                    loadQNToken(path);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(getApplicationContext(), "头像上传失败!");
                    mLoadDialog.dismiss();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Second step: fetches an upload token and passes it, with the compressed file path, to
     * uploadImage. On failure the chain stops here with a toast and the dialog is dismissed.
     */
    private void loadQNToken(final String path) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult<String>> call = api.getQiniuToken();
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult<String>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult<String> value) {
                        ToastUtils.show(getApplicationContext(), "头像上传失败!");
                        mLoadDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BasicResult<String> value) {
                        uploadImage(path, value.data);

                    }
                });
    }

    /**
     * Third step: uploads the compressed file with the token. The key joins the user id, the
     * current time in milliseconds and a fixed suffix, so id 42 at time 1000 gives
     * 42_1000_certificate.png, and repeated uploads get distinct keys.
     */
    private void uploadImage(final String path, String token) {
        // With a 512 KB threshold and 256 KB chunks, a 600 KB file goes up in three chunks (256 +
        // 256 + 88 KB), while a 400 KB file goes up in a single request.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(RetrofitUtil.QINIU_ZONE)
                .build();

        // 实例化一个上传文件管理器
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(path, String.format(Locale.getDefault(), "%s_%d_certificate.png", User.get().getId(), System.currentTimeMillis()), token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // On success the remote key, not the local path, goes to updateUserLogo
                        // and the temporary file is deleted. On failure the file stays and the
                        // dialog is dismissed.
                        if (responseInfo.isOK()) {
                            updateUserLogo(key);
                            //删除临时文件
                            new File(path).delete();
                        } else {
                            ToastUtils.show(getApplicationContext(), "头像上传失败!");
                            mLoadDialog.dismiss();
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        return false;
                    }
                }));
    }

    /**
     * Last step: sends the uploaded key as the new avatar, with null as the second argument. On
     * success it shows the avatar URL returned by the server and saves it on the cached User, so
     * init loads it next time.
     */
    private void updateUserLogo(String path) {
        Observable<BasicResult<NewUserInfo>> call = RetrofitUtil.createApi(Apis.class).modifyUserInfo(path, null);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult<NewUserInfo>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult<NewUserInfo> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult<NewUserInfo> value) {
                        String logo = value.data.getAvatar();
                        Glide.with(getCurrentContext()).load(logo).placeholder(R.mipmap.ic_placeholder_circle)
                                .bitmapTransform(new CropCircleTransformation(getApplicationContext())).into(mUserLogoImageView);
                        User user = User.get();
                        user.avatar = value.data.getAvatar();
                        user.save();
                    }

                    @Override
                    public void onComplete() {
                        // Closes the dialog that was opened when the image was picked.
                        mLoadDialog.dismiss();
                    }
                });
    }

}
