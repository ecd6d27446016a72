/*
 * Sets up the process-wide application object. onCreate configures, in this order, WeChat sharing
 * keys, Umeng push with a custom notification builder and click handler, the default
 * SmartRefreshLayout header and footer, Retrofit, the Alibaba trade SDK and Bugly crash reporting.
 * Push arrivals and push clicks are both forwarded as Event objects on the default EventBus, keyed
 * UMNewPush and UMNewPushClick. Click events are held back until MainActivity_ is running. A
 * greenDAO session over "book.db" is opened lazily on first request and then shared, and MultiDex
 * is installed in attachBaseContext, before onCreate runs.
 */
package com.norberex.ly;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.jiongbull.jlog.JLog;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bus.EventKeys;
import com.norberex.ly.mvp.model.bean.DaoMaster;
import com.norberex.ly.mvp.model.bean.DaoSession;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.utils.Event;
import com.norberex.ly.utils.LogUtil;
import com.dalvanix.framework.context.GeneralApplication;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.zhy.autolayout.config.AutoLayoutConifg;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class Application extends GeneralApplication {

    /**
     * Built while the application is constructed on the main thread, so every runnable posted here
     * runs on the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Stays null until getDaoSession is first called, then holds the one shared session.
     */
    private DaoSession daoSession;

    private UmengNotificationClickHandler mUmengNotificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void launchApp(Context context, UMessage uMessage) {
            super.launchApp(context, uMessage);

            // After the default launch behaviour, waits for the main screen before posting the
            // click event.
            doPushDirect(context, uMessage);
        }

        @Override
        public void dealWithCustomAction(Context context, UMessage uMessage) {
            super.dealWithCustomAction(context, uMessage);
        }
    };

    private UmengMessageHandler mUmengMessageHandler = new UmengMessageHandler() {
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(msg.title);
            builder.setContentText(msg.text);
            // The title doubles as the ticker, and auto-cancel removes the notification once it is
            // tapped.
            builder.setTicker(msg.title);
            builder.setAutoCancel(true);

            return builder.build();
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage uMessage) {
            super.dealWithNotificationMessage(context, uMessage);

            // The default handling runs first, and the message is then posted so that subscribers
            // to UMNewPush receive the full UMessage.
            EventBus.getDefault().post(new Event<>(EventKeys.UMNewPush, uMessage));
            JLog.v("推送", uMessage.text);
            JLog.v("推送", uMessage.extra.get("page"));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any SDK setup, so code invoked during the later steps can already reach
        // this application through the inherited field.
        instance = this;

        //微信appid appsecret
        PlatformConfig.setWeixin(ApiKeys.WX_API_KEY, ApiKeys.WX_API_SECRET_KEY);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationClickHandler(mUmengNotificationClickHandler);
        mPushAgent.setMessageHandler(mUmengMessageHandler);
        mPushAgent.setDebugMode(false);
        // Both handlers are attached before registering, and passing null means the registration
        // outcome is not reported back here.
        PushAgent.getInstance(this).register(null);

        PtrFrameLayout.DEBUG = false;

        JLog.init(this, false);
        AutoLayoutConifg.getInstance().useDeviceSize();

        // This creator runs for each layout without a header of its own, and the accent colour
        // leads the four fixed colours given to the spinner.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater((Context context, RefreshLayout layout) -> {
            int color = getResources().getColor(R.color.colorAccent);

            MaterialHeader header = new MaterialHeader(this);
            header.setColorSchemeColors(color, 0xFFFF4444, 0xFF669900, 0xFFAA66CC, 0xFFFF8800);

            return header;
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater((Context context, RefreshLayout layout) -> new ClassicsFooter(this));

        // Application.onCreate finishes before any activity starts, so the API layer is ready
        // before a screen can issue a request.
        RetrofitUtil.init();

        initAlibcTradeSDK();
        initDownloader();
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", false);
    }

    /**
     * The greenDAO session of the reading records (BookRepository), opened on first use.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            // Opens the database writable on whichever thread makes the first call, and every
            // later call returns the same session.
            daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "book.db").getWritableDb()).newSession();
        }
        return daoSession;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files here, so that classes outside the main dex resolve once
        // onCreate touches the SDKs.
        MultiDex.install(this);
    }

    /**
     * 友盟新推送直跳handler
     */
    private void doPushDirect(Context context, UMessage msg) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // containActivity is inherited. Until it reports MainActivity_, the runnable
                // reposts itself every 500 ms with no limit. For example, if MainActivity_ appears
                // 1.2 s after the click, the checks at 500 and 1000 ms fail and the event is
                // posted at 1500 ms.
                if (containActivity(MainActivity_.class)) {
                    EventBus.getDefault().post(new Event<>(EventKeys.UMNewPushClick, msg));
                } else {
                    mHandler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    private void initAlibcTradeSDK() {
        // Initialisation is asynchronous and success or failure is only logged, so onCreate does
        // not wait for it.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {

            @Override
            public void onSuccess() {
                LogUtil.d("taobao电商初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.e("初始化失败,错误码=" + code + " / 错误消息=" + msg);
            }
        });
    }

    public void initDownloader() {

        // Only logs the current version name and version code.
        LogUtil.e("versionName = " + getVersionName() + ", versionCode = " + getVersionCode());
    }

    @Override
    public String getVersionName() {
        // This default is returned unchanged if the package lookup throws.
        String version = "1.0.0";
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public int getVersionCode() {
        // The same fallback applies here: 1 is returned if the package lookup throws.
        int versionCode = 1;
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
