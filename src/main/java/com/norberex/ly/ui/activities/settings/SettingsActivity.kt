/*
 * Hosts the settings menu: most buttons just open another screen, while clearing the cache and
 * logging out do their work here. The load dialog is created in init after the views are bound,
 * and it must exist before the clear-cache click uses it. Logging out asks for confirmation first.
 * It then fires the server logout request without waiting for it, removes the stored user, signs
 * the analytics profile off, closes the screen and broadcasts a Logout event on the default
 * EventBus.
 */
package com.norberex.ly.ui.activities.settings

import android.content.Intent
import android.os.Handler
import android.support.v7.app.AlertDialog
import cn.trinea.android.common.util.ToastUtils
import com.norberex.ly.Application
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.api.VersionManager
import com.norberex.ly.bean.User
import com.norberex.ly.bus.EventKeys
import com.norberex.ly.ui.activities.user.ModifyPhoneActivity_
import com.norberex.ly.ui.activities.user.PasswordSettingsActivity_
import com.norberex.ly.ui.activities.user.ShippingAddressMgrActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.utils.Event
import com.dalvanix.framework.context.BaseActivity
import com.umeng.analytics.MobclickAgent
import de.greenrobot.event.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity

/**
 * 设置
 */
@EActivity(R.layout.activity_settings)
open class SettingsActivity : BaseActivity() {

    /**
     * 清除缓存时的加载框
     */
    private lateinit var mLoadDialog: LoadDialog

    @AfterViews
    fun init() {
        mLoadDialog = LoadDialog(this, false)
    }

    /**
     * 收货地址管理
     */
    @Click(R.id.mMyAddressItemButton)
    fun onMyAddressItemButton() {
        // Unlike the neighbouring items, this screen is started with a plain class Intent instead
        // of a generated builder, and no extra data is passed.
        val intent = Intent(applicationContext, ShippingAddressMgrActivity::class.java)
        startActivity(intent)
    }

    /**
     * 手机号码
     */
    @Click(R.id.mPhoneNumberButton)
    fun onPhoneNumberButtonClick() {
        ModifyPhoneActivity_.intent(this).start()
    }

    /**
     * 密码设置
     */
    @Click(R.id.mPasswordSettingsButton)
    fun onPasswordSettingsButtonClick() {
        PasswordSettingsActivity_.intent(this).start()
    }

    /**
     * 清除缓存
     */
    @Click(R.id.mClearCacheButton)
    fun onClearCacheButtonClick() {
        // The dialog is shown first and the actual clearing is posted one second later, so the
        // dialog stays visible for at least that second even when clearing is instant.
        mLoadDialog.show()
        // Handler() binds to the looper of the calling main thread, so the delayed block runs on
        // the UI thread, where showing a toast and dismissing the dialog are allowed.
        Handler().postDelayed({
            val application = this.getApplication() as Application
            application.clearAppCache()
            ToastUtils.show(applicationContext, "缓存清除成功!")
            mLoadDialog.dismiss()
        }, 1000)
    }

    /**
     * 版本升级
     */
    @Click(R.id.mVersionUpgradeButton)
    fun onVersionUpgradeButtonClick() {
        // 立即检查新版本
        VersionManager(this, SettingsActivity::class.java.name).checkVersion(true)
    }

    /**
     * 关于
     */
    @Click(R.id.mAboutButton)
    fun onAboutButtonClick() {
        // AboutActivity_ is the subclass generated from the @EActivity annotation; starting it is
        // what makes the annotated layout and @AfterViews setup take effect.
        AboutActivity_.intent(this).start()
    }

    /**
     * 退出登录
     */
    @Click(R.id.mLogoutButton)
    fun onLogoutButtonClick() {
        // logout runs only from the positive button; the negative button has no listener and just
        // closes the dialog.
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("你确认要退出登录吗?")
                .setPositiveButton("确认退出", { _, _ -> logout() })
                .setNegativeButton("取消", null).show()
    }

    /**
     * 注销登录
     */
    private fun logout() {
        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.loginOut()
        // The request runs on the io scheduler and its callbacks are empty, so success or failure
        // changes nothing here, and the local logout steps below proceed right away either way.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BasicResultHandlerObserver<BasicResult<*>>(){
                    override fun onSuccess(value: BasicResult<*>) {
                    }

                    override fun onFailed(type: Int, e: Throwable?, value: BasicResult<*>?) {
                    }

                    override fun onComplete() {
                    }

                })
        // 清除本地用户信息
        User.deleteUser()
        // 友盟App统计注销
        MobclickAgent.onProfileSignOff()
        // finish only requests closing the screen, so the event below is still posted after it.
        finish()
        // 发送登出的EventBus事件
        val event = Event<Any>(EventKeys.Logout)
        EventBus.getDefault().post(event)
    }
}
