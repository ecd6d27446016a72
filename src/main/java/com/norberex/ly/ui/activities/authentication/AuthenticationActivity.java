/*
 * Collects a real name and ID number and submits them for identity verification in one of two
 * modes chosen by the isManual extra. In automatic mode the pair goes straight to idAndNameVerify.
 * In manual mode the user must also pick an ID front photo. That photo is copied into the image
 * cache, shrunk, and uploaded to Qiniu storage with a token fetched from the API, and the
 * resulting key is then sent along with the name and number. Both paths share mLoadDialog, and on
 * success they save the User, post RequestUpdateUserInfo and open AuthenticationStatusActivity.
 */
package com.norberex.ly.ui.activities.authentication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.norberex.ly.bean.User;
import com.norberex.ly.bus.EventKeys;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.RightImageNavigationBar;
import com.norberex.ly.utils.Event;
import com.norberex.ly.utils.FileUtil;
import com.norberex.ly.utils.LogUtil;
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
import com.dalvanix.framework.context.BaseActivity;

import de.greenrobot.event.EventBus;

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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_authentication)
public class AuthenticationActivity extends BaseActivity {
    /**
     * Stays false unless the caller passes isManual(true), as AuthenticationStatusActivity does
     * after a failed automatic check; it picks both the screen setup in init and the submission
     * path.
     */
    @Extra
    boolean isManual = false;
    @ViewById
    RightImageNavigationBar mNavigatorView;
    @ViewById
    EditText mRealNameEditText;
    @ViewById
    EditText mIdCardNumberEditText;
    @ViewById
    View mIDCardPhotoContainerView;
    @ViewById
    ImageView mIDCardPhotoImageView;

    /**
     * Created in init and shared by every submission step; it is shown when a submission starts
     * and dismissed by whichever step finishes or fails.
     */
    private LoadDialog mLoadDialog;

    @AfterViews
    public void init() {
        mLoadDialog = new LoadDialog(this, false);
        // Only manual mode changes the title and makes the photo container visible; automatic mode
        // leaves the container as the layout defines it.
        if (isManual) {
            mNavigatorView.setTitleText(R.string.manual_authentication);
            mIDCardPhotoContainerView.setVisibility(View.VISIBLE);
        } else {
            // The warning cannot be dismissed by tapping outside it, and its only button has a
            // null listener, so the button just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("重要提示")
                    .setMessage("你每天有3次机会可以进行实名认证，请仔细核实您的实名认证信息!")
                    .setPositiveButton("已知晓", null)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on return from the image picker or a status screen, so once a
        // submission has stored an ID number or set idVerifyReqFlag to 1 this form closes instead
        // of being shown again.
        if (!TextUtils.isEmpty(User.get().idcard) || User.get().idVerifyReqFlag == 1) {
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches the code passed to ImagePicker.start in onIdPhoneClick; the
        // picker runs in single mode, so only the first entry of the result list is used.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            List<ImageBean> resultList = data.getParcelableArrayListExtra("ImageBeans");
            if (resultList != null && !resultList.isEmpty()) {
                // Stored for submitManual, which refuses to submit while this is empty.
                selectedIdFrontImagePath = resultList.get(0).getImagePath();
                Glide.with(this).load(selectedIdFrontImagePath).into(mIDCardPhotoImageView);
            }
        }
    }

    @Click(R.id.mIDCardPhotoView)
    public void onIdPhoneClick() {
        // Below Android 6.0 permissions are granted at install time, so the picker opens at once.
        // On newer versions it opens directly only if both storage write and camera are already
        // granted; otherwise both are requested first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionsUtil.allPermissionGranted(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)) {
            new ImagePicker.Builder()
                    .needCamera(true)
                    .pickType(ImagePickType.SINGLE)
                    .displayer(new GlideImagePickerDisplayer())
                    .build()
                    .start(getCurrentContext(), 3);
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    new ImagePicker.Builder()
                            .needCamera(true)
                            .pickType(ImagePickType.SINGLE)
                            .displayer(new GlideImagePickerDisplayer())
                            .build()
                            .start(getCurrentContext(), 3);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    // Denial only shows a toast, so any photo picked earlier stays selected.
                    ToastUtils.show(getApplicationContext(), "你未允许读写存储卡权限，不能选择照片，请先授权存储卡读写。");
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        }
    }

    @Click(R.id.mSubmitButton)
    public void onSubmitButtonClick() {
        String realName = mRealNameEditText.getText().toString();
        String id = mIdCardNumberEditText.getText().toString();
        // Both fields must be non-empty in either mode; manual mode also requires a photo, which
        // submitManual checks.
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.show(getApplicationContext(), "真实姓名不能为空!");
            return;
        }
        if (TextUtils.isEmpty(id)) {
            ToastUtils.show(getApplicationContext(), "身份证号不能为空!");
            return;
        }
        if (!isManual) {
            submit(realName, id);
        } else {
            submitManual();
        }
    }

    private void submit(final String realName, final String id) {
        // The dialog is dismissed in onComplete below.
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult> call = api.idAndNameVerify(realName, id);
        // The request runs on the io scheduler, and results are observed on the main thread
        // because the callbacks show toasts and start activities.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult value) {
                        // With no result object the exception message is the only thing to show.
                        if (value == null) {
                            ToastUtils.show(getApplicationContext(), e.getMessage());
                            return;
                        }
                        // Result codes 2037 and 2039 take the same path as onSuccess. Any other
                        // code opens the status screen as failed, carrying the server message, and
                        // from that screen the user can switch to manual mode.
                        if (value.code == 2037 || value.code == 2039) {
                            onSuccess(value);
                        } else {
                            AuthenticationStatusActivity_.intent(getCurrentContext())
                                    .successful(false)
                                    .isManual(isManual)
                                    .desc(value.message)
                                    .start();
                        }
                    }

                    @Override
                    public void onSuccess(BasicResult value) {
                        User user = User.get();
                        // The ID number is kept in idcard, which onResume checks; the
                        // RequestUpdateUserInfo refresh then brings the server's whole state.
                        user.idcard = id;
                        user.idcardName = realName;
                        user.save();
                        EventBus.getDefault().post(new Event<>(EventKeys.RequestUpdateUserInfo));
                        AuthenticationStatusActivity_.intent(getCurrentContext())
                                .successful(true)
                                .isManual(isManual)
                                .start();
                        // Finishing here keeps the user from returning to the filled form after
                        // the status screen.
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    /**
     * Set only by onActivityResult; it stays null until a photo is picked.
     */
    private String selectedIdFrontImagePath;

    private void submitManual() {
        if (TextUtils.isEmpty(selectedIdFrontImagePath)) {
            ToastUtils.show(getApplicationContext(), "你还没有选择身份证正面照片!");
            return;
        }
        mLoadDialog.show();
        // The copy and compression run on the io thread, and a thrown exception inside subscribe
        // reaches onError below.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                // 图片压缩
                LogUtil.e("selectedIdFrontImagePath = " + selectedIdFrontImagePath);
                // Takes the extension from the last dot, e.g. "/a/b/photo.jpg" gives ".jpg". A
                // path with no dot makes substring(-1) throw, which ends in onError.
                String suffix = selectedIdFrontImagePath.substring(selectedIdFrontImagePath.lastIndexOf("."));
                // The cache name is fixed, so each manual submission overwrites the previous temp
                // copy.
                String filePath = FileUtil.createSDCardFolder(Application.instance.LOCAL_IMAGE_CACHE_PATH) + File.separator + "temp_certificate" + suffix;
                LogUtil.e("filePath = " + filePath);
                FileUtil.copyFile(new File(selectedIdFrontImagePath), new File(filePath), !selectedIdFrontImagePath.equals(filePath));
                // The thumbnail step works on the copy at filePath, not on the picked file; a
                // false result becomes an error instead of a path.
                boolean result = FileUtil.extractThumbnail(filePath, 800, 480);
                if (result) {
                    // Only onNext is emitted, never onComplete, so the dialog stays up through the
                    // token fetch and the upload.
                    subscriber.onNext(filePath);
                } else {
                    subscriber.onError(new Exception("图片压缩失败!"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        loadQNToken(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This is the end of the chain on a copy or compression failure, so the
                        // dialog is dismissed here.
                        ToastUtils.show(getApplicationContext(), "身份证照片上传失败,实名认证失败!");
                        mLoadDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches an upload token and hands the returned data string to uploadImage. A failure
     * dismisses the dialog, and manual submission stops there.
     */
    private void loadQNToken(final String path) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult<String>> call = api.getQiniuToken();
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult<String>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult value) {
                        ToastUtils.show(getApplicationContext(), "身份证照片上传失败,实名认证失败!");
                        mLoadDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BasicResult<String> value) {
                        uploadImage(path, value.data);
                    }
                });
    }

    private void uploadImage(final String path, String token) {
        // With these sizes a 1 MB file is above the 512 KB threshold and is sent as four 256 KB
        // chunks, while a 400 KB file goes in a single put.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)        //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  //启用分片上传阀值
                .connectTimeout(10)           //链接超时
                .responseTimeout(60)          //服务器响应超时
                .zone(RetrofitUtil.QINIU_ZONE)
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // The key takes the form "<userId>_<millis>_certificate.png", so repeat uploads by one
        // user get distinct keys. It always ends in .png, whatever suffix the picked file had.
        uploadManager.put(path, String.format(Locale.getDefault(), "%s_%d_certificate.png", User.get().getId(), System.currentTimeMillis()), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                // On success the key is passed to verifyManual and the temp copy is deleted. On
                // failure the copy is kept until the next submission overwrites it.
                if (responseInfo.isOK()) {
                    verifyManual(key);
                    new File(path).delete();
                } else {
                    ToastUtils.show(getApplicationContext(), "身份证照片上传失败,实名认证失败!");
                    mLoadDialog.dismiss();
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        }));
    }

    /**
     * Rereads both fields when the upload completes, so the values sent are whatever the fields
     * hold at that moment.
     */
    private void verifyManual(String certificate) {
        String realName = mRealNameEditText.getText().toString();
        String id = mIdCardNumberEditText.getText().toString();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult> call = api.idAndNameVerify(realName, id, certificate);
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult value) {
                        User user = User.get();
                        // Manual success sets idVerifyReqFlag rather than idcard, and onResume
                        // treats either one as already verified.
                        user.idVerifyReqFlag = 1;
                        user.save();
                        EventBus.getDefault().post(new Event<>(EventKeys.RequestUpdateUserInfo));
                        AuthenticationStatusActivity_.intent(getCurrentContext())
                                .successful(true)
                                .isManual(isManual)
                                .start();
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }
}
