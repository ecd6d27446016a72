/*
 * Builds the home screen list: a header holding an ad banner, pages of merchant types and a grid
 * of popular merchants, above a paged list of nearby featured merchants. init builds the header,
 * wires clicks, pull-to-refresh and load-more, then calls refreshData, which fires four
 * independent network loads. Each load's completion callback marks its own slot in refreshStatus
 * through completeRefreshIfAllLoadComplete, and the refresh spinner stops only once all four slots
 * are set. Banner clicks pick a destination from the banner's jump way, and banner URLs carrying a
 * fixed parameter key with a value require a logged-in user.
 */
package com.norberex.ly.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.view.RefreshViewPager;
import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicListResult;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.JsonCallBack;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.service.MerchantService;
import com.norberex.ly.bean.Banner;
import com.norberex.ly.bean.Location;
import com.norberex.ly.bean.MallCommodity;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.MerchantType;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.BrowserActivity_;
import com.norberex.ly.ui.activities.merchant.LyPopupActivity;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantSearchActivity;
import com.norberex.ly.ui.activities.store.CommodityDetailActivity;
import com.norberex.ly.ui.activities.user.LoginActivity;
import com.norberex.ly.ui.adapter.LyPopularMerchantAdapter;
import com.norberex.ly.ui.adapter.MerchantAdapter;
import com.norberex.ly.ui.adapter.PagedMchTypeAdapter;
import com.norberex.ly.ui.widget.ConvenientBanner;
import com.norberex.ly.ui.widget.PagedIndicatorView;
import com.norberex.ly.utils.MyCBViewHolderCreator;
import com.norberex.ly.utils.PageUtil;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.dalvanix.okgogo.OKGoClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main)
public class LiveFragment extends BasicSupportFragment {

    @ViewById
    ListView mListView;
    @ViewById
    SmartRefreshLayout mRefreshView;

    private GridView mBoutiqueMerchantGridView;
    private View mBoutiqueMerchantContentContainer;//精选商家的父布局
    private View mNearByFeaturedContainer;//附近精选的父布局

    private LyPopularMerchantAdapter mPopularAdapter;
    private MerchantAdapter mMerchantAdapter;

    @ViewById
    TextView mCurrentLocationTextView;

    //网络请求时内部类用到

    private BasicPagedListResult.ListWrapper mPageInfo;

    /**
     * One completion flag per loader, indexed 0 banner, 1 merchant types, 2 hot merchants, 3
     * featured merchants; these indexes must match the keys passed to
     * completeRefreshIfAllLoadComplete.
     */
    private boolean[] refreshStatus = new boolean[]{
            false,//广告
            false,//四个商家类型
            false,//热门商家
            false//精选商家
    };

    private ConvenientBanner mBannerView;
    private PagedIndicatorView mADIndicatorContainer;

    private RefreshViewPager mMerchantTypesViewPager;


    /**
     * Adapters are created here, before the views exist, so init can bind them straight to the
     * grid and the list.
     */
    public LiveFragment() {
        mPopularAdapter = new LyPopularMerchantAdapter();
        mMerchantAdapter = new MerchantAdapter();
    }

    @AfterViews
    public void init() {
        // The header is inflated without a parent and later added to mListView, so every header
        // widget is looked up from headerView rather than the fragment layout.
        View headerView = View.inflate(mListView.getContext(), R.layout.header_main, null);
        headerView.findViewById(R.id.mMorePopularButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext().getApplicationContext(), LyPopupActivity.class);
                startActivity(intent);
            }
        });
        mBannerView = (ConvenientBanner) headerView.findViewById(R.id.banner_view);
        mBannerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final Banner data = mBannerView.getItem(position);
                // The jump way picks the target: 1 opens a merchant page, 2 a commodity detail
                // page, 3 an in-app browser; any other value does nothing.
                switch (data.getJumpWay()) {
                    case 1:
                        // Only the code and detail URL are set, taken from the banner's single id
                        // and jump value; the merchant screen receives this partly filled object.
                        Merchant mch = new Merchant();
                        mch.code = data.getSingleId();
                        mch.setDetailUrl(data.getJumpValue());
                        MerchantActivity_.intent(getContext()).data(mch).start();
                        break;
                    case 2:
                        // The commodity is sent through the intent as a Parcelable under the key
                        // "commodity", filled with only its id and detail URL.
                        MallCommodity commodity = new MallCommodity();
                        commodity.setDetailUrl(data.getJumpValue());
                        commodity.setId(data.getSingleId());
                        Intent intent = new Intent(getContext().getApplicationContext(), CommodityDetailActivity.class);
                        intent.putExtra("commodity", (Parcelable) commodity);
                        startActivity(intent);
                        break;
                    case 3:
                        String url = data.getJumpValue();
                        final String paramterKey = "E50BA6517F660E7CA4A40EFD4508217E=";
                        int paramterIndex = url.indexOf(paramterKey);
                        // The token is needed only when the key appears after the first character
                        // and is followed by a real value; for example "...?KEY=7" needs it, while
                        // "...?KEY=&a=1" or a URL ending right after "KEY=" opens directly.
                        if (paramterIndex > 0 && paramterIndex + paramterKey.length() < url.length() && url.charAt(paramterIndex + paramterKey.length()) != '&') {
                            if (!User.hasUserLogined()) {
                                // When the user is not logged in, a dialog offers the login screen
                                // and the break skips the browser, so the page opens only on a
                                // later click after logging in.
                                new AlertDialog.Builder(getActivity()).
                                        setMessage("需要登录才能继续浏览，是否去登录?").
                                        setNegativeButton("取消", null).setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent2 = new Intent(getContext().getApplicationContext(), LoginActivity.class);
                                        startActivity(intent2);
                                    }
                                }).show();
                                break;
                            }
                            // Appends the logged-in user's token as an extra query parameter,
                            // which assumes the URL already has a query part.
                            url = url + String.format("&token=%s", User.get().token);
                        }
                        BrowserActivity_.intent(getContext()).url(url).name(data.getName()).start();
                        break;
                    default:
                        break;
                }
            }
        });
        mADIndicatorContainer = (PagedIndicatorView) headerView.findViewById(R.id.asIndicateView);
        mADIndicatorContainer.setIndicator(R.mipmap.icon_indicate_nor, R.mipmap.icon_indicate_sel);
        mADIndicatorContainer.setIndicatorItemMargin(AutoUtils.getPercentWidthSize(6), 0, AutoUtils.getPercentWidthSize(6), 0);
        mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the ad indicator dot in step with the visible banner page.
                mADIndicatorContainer.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mMerchantTypesViewPager = (RefreshViewPager) headerView.findViewById(R.id.mMerchantTypesViewPager);
        // Links the type pager to the refresh layout; loadMerchantTypes later unlinks it when
        // there are no pages.
        mMerchantTypesViewPager.setNestParent(mRefreshView);
        mMchTypeIndicatorContainer = (PagedIndicatorView) headerView.findViewById(R.id.mMchTypeIndicatorContainer);
        mMchTypeIndicatorContainer.setIndicator(R.mipmap.icon_indicate_nor, R.mipmap.icon_indicate_sel);
        mMchTypeIndicatorContainer.setIndicatorItemMargin(AutoUtils.getPercentWidthSize(6), 0, AutoUtils.getPercentWidthSize(6), 0);
        mMerchantTypesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mMchTypeIndicatorContainer.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBoutiqueMerchantContentContainer = headerView.findViewById(R.id.mBoutiqueMerchantContentContainer);
        mBoutiqueMerchantGridView = (GridView) headerView.findViewById(R.id.mBoutiqueMerchantGridView);
        // Although named after the featured section, this grid shows mPopularAdapter, which
        // loadHotMerchant fills.
        mBoutiqueMerchantGridView.setAdapter(mPopularAdapter);
        mBoutiqueMerchantGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the click when the adapter returns no item for that position.
                final Merchant item = (Merchant) mPopularAdapter.getItem(position);
                if (item != null) {
                    MerchantActivity_.intent(LiveFragment.this).data(item).start();
                }
            }
        });
        mNearByFeaturedContainer = headerView.findViewById(R.id.mNearByFeaturedContainer);

        // The header is added as not selectable, but it still takes position 0, which is why the
        // list click handler subtracts one.
        mListView.addHeaderView(headerView, null, false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setDivider(getResources().getDrawable(R.color.general_background));
        mListView.setDividerHeight(Util.dip2px(getContext(), 1));
        mListView.setAdapter(mMerchantAdapter);
        mListView.setSelector(R.color.transparent);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                MerchantActivity_.intent(LiveFragment.this).data((Merchant) mMerchantAdapter.getItem(position - 1)).start();
            }
        });

        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing all four flags makes finishRefresh wait for every loader started by the
                // following refreshData.
                for (int i = 0; i < refreshStatus.length; i++) {
                    refreshStatus[i] = false;
                }
                refreshData();
            }
        });
        mRefreshView.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load more fetches only the next page of featured merchants; it marks slot 3, and
                // the other slots are still true from the last finished refresh, so this one
                // completion stops the spinner.
                loadBoutiqueMerchant(false);
            }
        });
        // Initial load when the views are first ready, without the pull gesture.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the city again on each resume, so a city chosen on another screen shows here.
        mCurrentLocationTextView.setText(Location.get().getCity());
    }

    @Click(2131296982)
    void onSearchButtonClick() {
        Intent intent = new Intent(getContext().getApplicationContext(), MerchantSearchActivity.class);
        startActivity(intent);
    }

    /**
     * The null check skips both the label and the reload when the views have not been injected
     * yet.
     */
    public void setCity() {
        if (mCurrentLocationTextView != null) {
            mCurrentLocationTextView.setText(Location.get().getCity());
            refreshData();
        }
    }

    /**
     * All four requests start at once and finish in any order; completion is tracked by
     * refreshStatus rather than by call order.
     */
    private void refreshData() {
        loadBanner();
        loadMerchantTypes();
        loadHotMerchant();
        loadBoutiqueMerchant(true);
    }

    /**
     * Marks loader key done and returns while any slot is still false; with flags [true, true,
     * false, true], setting key 2 finishes both the refresh and the load-more.
     */
    private void completeRefreshIfAllLoadComplete(int key) {
        if (mRefreshView != null) {
            refreshStatus[key] = true;
            for (int i = 0; i < refreshStatus.length; i++) {
                if (refreshStatus[i] == false) {
                    return;
                }
            }
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadmore();
        }
    }

    private void loadBanner() {
        final Apis api = RetrofitUtil.createApi(Apis.class);
        // Banners are requested for the current search city.
        Observable<BasicListResult<Banner>> call = api.getBanners(Location.get().getSearchCity(), 4);
        call.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BasicResultHandlerObserver<BasicListResult<Banner>>() {

                    @Override
                    public void onFailed(int responseCode, Throwable error, BasicListResult<Banner> data) {

                    }

                    @Override
                    public void onSuccess(BasicListResult<Banner> result) {
                        // The indicator gets one dot per returned banner before the pages are set.
                        mADIndicatorContainer.setCount(result.data.size());
                        mBannerView.setPages(new MyCBViewHolderCreator(), result.data);
                        // Auto-turning every 5000 ms starts only when there is at least one page.
                        if (!mBannerView.isEmpty()) {
                            mBannerView.startTurning(5000);
                        }
                    }

                    @Override
                    public void onComplete() {
                        completeRefreshIfAllLoadComplete(0);
                        // With zero banners the pager is unlinked from the refresh layout;
                        // otherwise it is linked.
                        if (mADIndicatorContainer.getCount() == 0) {
                            mBannerView.getViewPager().setNestParent(null);
                        } else {
                            mBannerView.getViewPager().setNestParent(mRefreshView);
                        }
                    }
                });
    }

    private void loadMerchantTypes() {
        final Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicListResult<MerchantType>> call = api.getMerchantTypes();
        call.
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BasicResultHandlerObserver<BasicListResult<MerchantType>>() {


                    @Override
                    public void onFailed(int responseCode, Throwable error, BasicListResult<MerchantType> data) {

                    }

                    @Override
                    public void onSuccess(BasicListResult<MerchantType> result) {
                        // Each success replaces the whole adapter; PagedMchTypeAdapter splits the
                        // returned types into fragment pages, and the indicator count follows the
                        // page count.
                        mMerchantTypesViewPager.setAdapter(new PagedMchTypeAdapter(getChildFragmentManager(), result.data));
                        mMchTypeIndicatorContainer.setCount(mMerchantTypesViewPager.getAdapter().getCount());
                    }

                    @Override
                    public void onComplete() {
                        completeRefreshIfAllLoadComplete(1);
                        // As with the banner, the type pager is linked to the refresh layout only
                        // when it has at least one page.
                        if (mMchTypeIndicatorContainer.getCount() == 0) {
                            mMerchantTypesViewPager.setNestParent(null);
                        } else {
                            mMerchantTypesViewPager.setNestParent(mRefreshView);
                        }
                    }
                });
    }

    private void loadHotMerchant() {
        MerchantService service = OKGoClient.create(MerchantService.class);
        // Uses the OkGo client rather than Retrofit, so its callback is onFinish instead of
        // onComplete.
        service.getHotMchs(1, 3, Location.get().getSearchCity(), null, null)
                .execute(new JsonCallBack<BasicPagedListResult<Merchant>>() {
                    @Override
                    public void onSuccess(BasicPagedListResult<Merchant> result) {
                        // Clearing before adding replaces the grid's merchants on every load.
                        mPopularAdapter.clear();
                        mPopularAdapter.addAll(result.data.data);
                    }

                    @Override
                    public void onFinish() {
                        // The popular section is hidden (GONE) when the grid ends up empty.
                        completeRefreshIfAllLoadComplete(2);
                        mBoutiqueMerchantContentContainer.setVisibility(mPopularAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                    }
                });

    }

    private void loadBoutiqueMerchant(final boolean refresh) {
        final Apis api = RetrofitUtil.createApi(Apis.class);
        // The page number comes from PageUtil using the refresh flag and the last page info, with
        // 20 merchants per page, for the current search city and coordinates.
        Observable<BasicPagedListResult<Merchant>> call = api.getExcellenceMerchant(PageUtil.getPage(refresh, mPageInfo), 20,
                Location.get().getSearchCity(), Location.get().getLocationLongitudeString(), Location.get().getLocationLatitudeString());
        call.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BasicResultHandlerObserver<BasicPagedListResult<Merchant>>() {

                    @Override
                    public void onFailed(int responseCode, Throwable error, BasicPagedListResult<Merchant> data) {
                        // On failure the section stays visible if earlier pages are still shown.
                        if (mMerchantAdapter.isEmpty()) {
                            mNearByFeaturedContainer.setVisibility(View.INVISIBLE);
                        } else {
                            mNearByFeaturedContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(BasicPagedListResult<Merchant> result) {

                        // A refresh clears the list first; load more appends to it.
                        if (refresh) {
                            mMerchantAdapter.clear();
                        }
                        // The wrapper is kept so the next load-more can compute the following
                        // page; a null wrapper adds nothing.
                        mPageInfo = result.data;
                        if (mPageInfo != null) {
                            List<Merchant> datas = mPageInfo.data;
                            mMerchantAdapter.addAll(datas);
                        }
                        // INVISIBLE rather than GONE, so the empty section keeps its space in the
                        // header.
                        if (mMerchantAdapter.isEmpty()) {
                            mNearByFeaturedContainer.setVisibility(View.INVISIBLE);
                        } else {
                            mNearByFeaturedContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        completeRefreshIfAllLoadComplete(3);
                        // Same visibility rule as loadHotMerchant, so the popular section is
                        // updated whichever of the two calls finishes later.
                        mBoutiqueMerchantContentContainer.setVisibility(mPopularAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * Type page indicator, set in init and given its count when the merchant types load.
     */
    private PagedIndicatorView mMchTypeIndicatorContainer;
}
