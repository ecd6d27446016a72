/*
 * Hosts four tabs (Main, Live, Mall, Mine) whose fragments stay alive in one container, and swaps
 * which one shows as tabs change or the activity resumes. On start it records the signed-in
 * profile for analytics, takes a location fix through AMap, registers for EventBus events, enables
 * push and checks for a new version. The stored User decides whether the Mine tab may open and
 * whether profile data is reloaded. The saved Location feeds the city shown by the Live and Index
 * fragments. onDestroy relies on the location client and the bus registration set up in init.
 */
package com.norberex.ly.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.VersionManager;
import com.norberex.ly.bean.Location;
import com.norberex.ly.bean.User;
import com.norberex.ly.bus.EventKeys;
import com.norberex.ly.ui.activities.user.LoginActivity;
import com.norberex.ly.ui.fragment.BookFragment;
import com.norberex.ly.ui.fragment.IndexFragment;
import com.norberex.ly.ui.fragment.LiveReFragment;
import com.norberex.ly.ui.fragment.MineFragment;
import com.norberex.ly.ui.fragment.MineFragment_;
import com.norberex.ly.ui.widget.FragmentTabHost;
import com.norberex.ly.utils.Event;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewById
    FragmentTabHost mFragmentTabHost;

    /**
     * The four fragments are created once with the activity and reused. Tabs are registered with
     * plain Fragment.class, so the fragment that shows is chosen by switchSupportFragment with
     * these instances.
     */
    private IndexFragment indexFragment = IndexFragment.Companion.newInstance();
    private LiveReFragment liveFragment = LiveReFragment.Companion.newInstance();
    private BookFragment bookFragment = BookFragment.Companion.newInstance();
    private MineFragment mineFragment = MineFragment_.builder().build();
    private AMapLocationClient mLocationClient;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        MobclickAgent.onProfileSignOff();
    }

    @AfterViews
    public void init() {
        // The analytics profile sign-in is keyed by the stored user's phone; onDestroy signs it
        // off.
        if (User.get() != null) {
            MobclickAgent.onProfileSignIn(User.get().phone);
        }

        // The client must exist before startLocation is called on the next line.
        initLocation();
        mLocationClient.startLocation();
        EventBus.getDefault().register(this);
        PushAgent.getInstance(this).enable(null);

        // All four fragments are added up front, so later tab switches only change which one is
        // shown.
        addFragment(R.id.mFragmentContainer, indexFragment, liveFragment, bookFragment, mineFragment);

        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.mFragmentContainer);
        mFragmentTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Mall refreshes the book fragment on every selection. Any other tag reaches the
                // login check. With no stored user it falls back to tab 0 and the index fragment
                // and opens the login screen, so Mine never shows while logged out. With a user,
                // Mine shows and the profile is reloaded.
                if ("Main".equals(tabId)) {
                    switchSupportFragment(indexFragment);
                } else if ("Live".equals(tabId)) {
                    switchSupportFragment(liveFragment);
                } else if ("Mall".equals(tabId)) {
                    switchSupportFragment(bookFragment);
                    bookFragment.onRefresh();
                } else if (User.get() == null) {
                    mFragmentTabHost.setCurrentTab(0);
                    switchSupportFragment(indexFragment);
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if ("Mine".equals(tabId)) {
                        switchSupportFragment(mineFragment);
                        loadUserInfo();
                    }
                }
                // Hides the soft keyboard after every tab change.
                Util.closeInputMethod(MainActivity.this);
            }
        });

        // The order of addTab fixes the indexes: Main 0, Live 1, Mall 2, Mine 3; setCurrentTab(0)
        // elsewhere relies on Main being first. Tags must match the strings checked in the
        // listener and in onResume.
        View mainTabView = createTabView(R.drawable.selector_main_tab_merchant);
        TabHost.TabSpec mainTabSpec = mFragmentTabHost.newTabSpec("Main").setIndicator(mainTabView);
        mFragmentTabHost.addTab(mainTabSpec, Fragment.class, null);

        View mallTabView = createTabView(R.drawable.selector_main_tab_life);
        TabHost.TabSpec mallTabSpec = mFragmentTabHost.newTabSpec("Live").setIndicator(mallTabView);
        mFragmentTabHost.addTab(mallTabSpec, Fragment.class, null);

        View discoverTabView = createTabView(R.drawable.selector_main_tab_mall);
        TabHost.TabSpec discoverTabSpec = mFragmentTabHost.newTabSpec("Mall").setIndicator(discoverTabView);
        mFragmentTabHost.addTab(discoverTabSpec, Fragment.class, null);

        View personalTabView = createTabView(R.drawable.selector_main_tab_mine);
        TabHost.TabSpec personalTabSpec = mFragmentTabHost.newTabSpec("Mine").setIndicator(personalTabView);
        mFragmentTabHost.addTab(personalTabSpec, Fragment.class, null);
        mFragmentTabHost.setCurrentTab(0);
        switchSupportFragment(indexFragment);
    }

    private View createTabView(int drawableRes) {
        FrameLayout tabView = (FrameLayout) getLayoutInflater().inflate(R.layout.tab_main, null);
        ImageView mTabIconImageView = (ImageView) tabView.findViewById(R.id.mTabIconImageView);
        mTabIconImageView.setImageResource(drawableRes);
        return tabView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the visible fragment with the current tab on each return, because login or
        // logout may happen in another screen. Logged out, a selected Mine tab is moved to tab 0.
        // Logged in, the current tab is reselected, its fragment is shown and the profile is
        // reloaded.
        if (User.get() == null) {
            String tabId = mFragmentTabHost.getCurrentTabTag();
            if ("Mine".equals(tabId)) {
                switchSupportFragment(liveFragment);
                mFragmentTabHost.setCurrentTab(0);
            } else if ("Main".equals(tabId)) {
                switchSupportFragment(indexFragment);
            } else if ("Live".equals(tabId)) {
                switchSupportFragment(liveFragment);
            } else if ("Mall".equals(tabId)) {
                switchSupportFragment(bookFragment);
            }
        } else {
            mFragmentTabHost.setCurrentTab(mFragmentTabHost.getCurrentTab());
            String tabId = mFragmentTabHost.getCurrentTabTag();
            if ("Main".equals(tabId)) {
                switchSupportFragment(indexFragment);
            } else if ("Live".equals(tabId)) {
                switchSupportFragment(liveFragment);
            } else if ("Mall".equals(tabId)) {
                switchSupportFragment(bookFragment);
            } else {
                switchSupportFragment(mineFragment);
            }
            loadUserInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Only the positive button reaches the default back handling;
        // cancel leaves the activity open.
        new AlertDialog.Builder(this).setTitle("提示")
            .setMessage("你确定你要退出懒鱼吗？")
            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.super.onBackPressed();
                }
            })
            .setNegativeButton("取消", null)
            .show();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Uses battery-saving mode with a 60000 ms (60 s) interval, requests address fields and
        // accepts mock locations.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setInterval(60000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setMockEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Only error code 0 counts as a fix. Null or failed results are ignored and
                    // the client is not stopped, so a later callback can still succeed.
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        mLocationClient.stopLocation();

                        // Updates stop at the first good fix. District, city, coordinates and
                        // province are then written to the shared Location and saved before the
                        // Live fragment reads its city.
                        Location loc = Location.get();
                        loc.setLocationArea(amapLocation.getDistrict())
                            .setLocationCity(amapLocation.getCity())
                            .setLocationLatitude(amapLocation.getLatitude())
                            .setLocationLongitude(amapLocation.getLongitude())
                            .setProvince(amapLocation.getProvince())
                            .save();

                        liveFragment.setCity();
                    }
                }
            }
        });
    }

    public void onCityChoiceClick(View v) {
        // Request code 7 must match the @OnActivityResult(7) handler below.
        CityChoiceActivity_.intent(this).startForResult(7);
    }

    @OnActivityResult(7)
    void onCityChiose(int resultCode, Intent data) {
        // Only an OK result refreshes the city in both the Live and Index fragments; a cancelled
        // choice changes nothing.
        if (resultCode == RESULT_OK) {
            liveFragment.setCity();
            indexFragment.setCity();
        }
    }

    private void loadUserInfo() {
        // Does nothing when logged out. The response is written only if a user is still stored
        // when it arrives, so a logout during the request is not undone.
        if (User.get() != null) {
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult<User>> call = api.getUserInfo();
            call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new BasicResultHandlerObserver<BasicResult<User>>() {

                        @Override
                        public void onSuccess(BasicResult<User> value) {
                            if (value.isOk()) {
                                User newData = value.data;
                                if (newData != null && User.get() != null) {
                                    // Copies the current token onto the fresh profile before
                                    // saving it over the stored one, so the token is kept.
                                    newData.token = User.get().token;
                                    newData.save();
                                    if (mineFragment != null) {
                                        mineFragment.updateUserInfo();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(int type, Throwable e, BasicResult<User> value) {
                        }

                    });
        }
    }

    @AfterViews
    void checkUpdate() {
        new VersionManager(this, MainActivity.class.getName()).checkVersion(false);
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread, for the
     * registration made in init. New-push and update-request events both reload the profile. The
     * expired-token key acts only while a user is stored, so a repeated event after logout does
     * nothing.
     */
    public void onEventMainThread(Event event) {
        int key = event.getKey();
        if (key == EventKeys.UMNewPush) {
            loadUserInfo();
        } else if (key == EventKeys.RequestUpdateUserInfo) {
            loadUserInfo();
        } else if (key == -300) {
            // token expired
            if (User.get() != null) {
                handlerTokenTimeout();
            }
        } else if (key == EventKeys.UMNewPushClick) {
            handlerNewPush(event);
        }
    }

    private void handlerTokenTimeout() {
        // Clears the stored user first, so later tab checks treat the app as logged out. It then
        // shows the index fragment and calls finishToActivityFromEnd with this activity before
        // offering a login dialog. Cancel leaves the user logged out.
        User.deleteUser();
        switchSupportFragment(indexFragment);
        getManagedApplication().finishToActivityFromEnd(this, false);
        new AlertDialog.Builder(this).setTitle("提示")
            .setMessage("登录已失效,请重新登录!")
            .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    private void handlerNewPush(Event event) {
        // The event data is cast to a UMessage, and its extras give the target page under the
        // "page" key.
        UMessage uMessage = (UMessage) event.getData();
        String page = uMessage.extra.get("page");

        // The login check runs first. Logged out, only an "infomation" page opens messages and
        // anything else shows a toast. Logged in, "infomation" and any unlisted page open
        // MessageActivity, including a missing page because equalsIgnoreCase(null) is false. The
        // five other named pages take no action here.
        if (!User.hasUserLogined() && !"infomation".equalsIgnoreCase(page)) {
            ToastUtils.show(getApplicationContext(), "您目前还没有登录!");
        } else if ("infomation".equalsIgnoreCase(page)) {
            MessageActivity_.intent(this).start();
        } else if ("feedback".equalsIgnoreCase(page)) {

        } else if ("withdraw".equalsIgnoreCase(page)) {

        } else if ("order".equalsIgnoreCase(page)) {

        } else if ("waitPay".equalsIgnoreCase(page)) {

        } else if ("waitReceive".equalsIgnoreCase(page)) {

        } else {
            MessageActivity_.intent(this).start();
        }
    }

}
