/*
 * Builds the home screen: a pull-to-refresh page with a shortcut row, an ad banner with a page
 * indicator, an activity row, a "most love" row and a "most buy" row. Each section is filled by
 * its own request to MainService. init wires the adapters, click routing and buttons, then calls
 * refresh(true). refresh clears a five-slot completion array and fires all five loaders. Each
 * loader's onFinish shows or hides its section and marks its slot, and only when every slot is set
 * does the spinner stop and the page switch to its empty or normal condition.
 */
package com.norberex.ly.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norberex.ly.R
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MainService
import com.norberex.ly.bean.Location
import com.norberex.ly.ui.activities.BrowserActivity_
import com.norberex.ly.ui.activities.loan.LyLoanMainActivity_
import com.norberex.ly.ui.activities.merchant.DiscountCommodityActivity
import com.norberex.ly.ui.activities.merchant.DiscountMerchantActivity
import com.norberex.ly.ui.activities.merchant.MerchantActivity_
import com.norberex.ly.ui.activities.store.CommodityDetailActivity
import com.norberex.ly.ui.activities.store.MerchantDetailActivity
import com.norberex.ly.ui.activities.user.LoginActivity
import com.lzy.okgo.cache.CacheMode
import com.dalvanix.framework.common.BasicRecyclerAdapter
import com.dalvanix.framework.common.MD5Util
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.framework.extension.completeRefresh
import com.dalvanix.okgogo.OKGoClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.autolayout.utils.AutoUtils

class MainFragment : BasicSupportFragment() {

    /**
     * Each adapter backs one horizontal row. Its loader clears and refills it, and
     * completeRefreshIfAllLoadComplete checks all four for emptiness.
     */
    private val mFirstAdapter = com.norberex.ly.ui.adapter.MainFirstGridViewAdapter()
    private val mSecondAdapter = com.norberex.ly.ui.adapter.MainSecondGridViewAdapter()
    private val mThirdAdapter = com.norberex.ly.ui.adapter.MainThirdGridViewAdapter()
    private val mFourthAdapter = com.norberex.ly.ui.adapter.MainFourthGridViewAdapter()

    /**
     * Both animations are created in init and shared by two parties. An exchange button sets its
     * animation to repeat without end, and the matching loader's onFinish cuts the repeat count
     * back to 1.
     */
    private lateinit var mExchangeMostLoveAnimation: Animation
    private lateinit var mExchangeALotOfPeopleBuyAnimation: Animation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching. From here on the view exists, which init and every
        // requireView() call rely on.
        return inflater.inflate(R.layout.fragment_main_new_201707, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Only redraws the city label on each resume; reloading for a new city is done by setCity.
        requireView().findViewById<TextView>(R.id.mCurrentLocationTextView).text = Location.get().city

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs here because it looks everything up through requireView(), which needs
        // onCreateView to have returned.
        init()
    }

    private fun init(){

        // Pull-to-refresh reloads every section with firstLoad false, so none of them asks for the
        // cache-first mode.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshView).setOnRefreshListener {
            refresh(false)
        }

        mFirstAdapter.setLayoutRes(R.layout.item_main_child_1)
        requireView().findViewById<RecyclerView>(R.id.mFirstGridView).adapter = mFirstAdapter
        // Every row uses a horizontal LinearLayoutManager, so its items scroll sideways inside the
        // vertical page.
        requireView().findViewById<RecyclerView>(R.id.mFirstGridView).layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        mFirstAdapter.setOnItemClickListener(object :BasicRecyclerAdapter.OnItemClickListener() {
            override fun onItemClick(itemView: View, position: Int) {

                // Shortcuts need a logged-in user; with no user, a login prompt is shown and
                // nothing opens.
                if (com.norberex.ly.bean.User.get() == null) {
                    showLogin()
                }else{
                    val data = mFirstAdapter.get(position) as com.norberex.ly.bean.MainTop
                    // jumpWay 1 opens the store screen and 3 the loan screen. Any other value, 2
                    // included, opens jumpValue in the browser, titled with the item name.
                    when (data.jumpWay) {
                        1 -> {
                            this@MainFragment.startActivity(Intent(context?.applicationContext, com.norberex.ly.ui.activities.ExpenseStoreFactoryActivity::class.java))
                        }
                        3 -> {
                            LyLoanMainActivity_.intent(activity).start()
                        }
                        else -> {
                            BrowserActivity_.intent(activity).name(data.name).url(data.jumpValue).start()
                        }
                    }
                }
            }

        })

        mSecondAdapter.setLayoutRes(R.layout.item_main_child_2)
        requireView().findViewById<RecyclerView>(R.id.mSecondRecyclerView).adapter = mSecondAdapter
        requireView().findViewById<RecyclerView>(R.id.mSecondRecyclerView).layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        mSecondAdapter.setOnItemClickListener(object : BasicRecyclerAdapter.OnItemClickListener() {
            override fun onItemClick(itemView: View?, position: Int) {
                val data = mSecondAdapter.getItem(position) as com.norberex.ly.bean.Activity
                // Unlisted jumpWay values fall through the when, and the click does nothing. For 1
                // and 2, a bare Merchant or MallCommodity is built from singleId and jumpValue,
                // with jumpValue taken as the detail URL.
                when (data.jumpWay) {
                    1 -> {
                        val mch = com.norberex.ly.bean.Merchant()
                        mch.code = data.singleId
                        mch.detailUrl = data.jumpValue.toString()
                        MerchantActivity_.intent(context).data(mch).start()
                    }
                    2 -> {
                        val commodity = com.norberex.ly.bean.MallCommodity()
                        commodity.detailUrl = data.jumpValue.toString()
                        commodity.id = data.singleId
                        val intent = Intent(context?.applicationContext, CommodityDetailActivity::class.java)
                        intent.putExtra("commodity", commodity as Parcelable)
                        startActivity(intent)
                    }
                    3 -> {
                        BrowserActivity_.intent(this@MainFragment).url(data.jumpValue).name(data.name).start()
                    }
                    4 -> {
                        // Codes 4 and 5 pass the whole clicked Activity bean under the key
                        // "activity" instead of building a new object, so the item must be
                        // Parcelable.
                        val intent = Intent(context?.applicationContext, DiscountMerchantActivity::class.java)
                        intent.putExtra("activity", mSecondAdapter[position] as Parcelable)
                        startActivity(intent)
                    }
                    5 -> {
                        val intent = Intent(context?.applicationContext, DiscountCommodityActivity::class.java)
                        intent.putExtra("activity", mSecondAdapter[position] as Parcelable)
                        startActivity(intent)
                    }
                }
            }
        })

        mThirdAdapter.setLayoutRes(R.layout.item_main_child_3)
        requireView().findViewById<RecyclerView>(R.id.mThirdRecyclerView).adapter = mThirdAdapter
        requireView().findViewById<RecyclerView>(R.id.mThirdRecyclerView).layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        mThirdAdapter.setOnItemClickListener(object: BasicRecyclerAdapter.OnItemClickListener() {
            override fun onItemClick(itemView: View, position: Int) {
                val data = mThirdAdapter[position] as com.norberex.ly.bean.MostLove
                // Routing here keys on type, not jumpWay. Type 1 builds a Merchant and 2 a
                // MallCommodity, each with name and detailUrl. Type 3 opens the merchant detail
                // screen by code alone, and other types are ignored.
                when (data.type) {
                    1 -> {
                        val mch = com.norberex.ly.bean.Merchant()
                        mch.code = data.mchCode
                        mch.name = data.mchName
                        mch.detailUrl = data.detailUrl
                        MerchantActivity_.intent(context).data(mch).start()
                    }
                    2 -> {
                        val commodity = com.norberex.ly.bean.MallCommodity()
                        commodity.id = data.goodsId
                        commodity.name = data.goodsName
                        commodity.detailUrl = data.detailUrl
                        val intent = Intent(context?.applicationContext, CommodityDetailActivity::class.java)
                        intent.putExtra("commodity", commodity as Parcelable)
                        startActivity(intent)
                    }
                    3 -> {
                        val intent = Intent(context?.applicationContext, MerchantDetailActivity::class.java)
                        intent.putExtra("code", data.mchCode)
                        startActivity(intent)
                    }
                }
            }

        })

        mFourthAdapter.setLayoutRes(R.layout.item_main_child_4)
        requireView().findViewById<RecyclerView>(R.id.mFourthRecyclerView).adapter = mFourthAdapter
        requireView().findViewById<RecyclerView>(R.id.mFourthRecyclerView).layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        mFourthAdapter.setOnItemClickListener(object: BasicRecyclerAdapter.OnItemClickListener() {
            override fun onItemClick(itemView: View?, position: Int) {
                // Items in this row are already MallCommodity beans, so the clicked one is handed
                // over directly under the key "commodity".
                val intent = Intent(context?.applicationContext, CommodityDetailActivity::class.java)
                intent.putExtra("commodity", mFourthAdapter[position] as Parcelable)
                startActivity(intent)
            }
        })

        // Banner clicks follow the same codes 1 and 2 as the activity row. Code 3 opens a link,
        // possibly after a login check, and other codes do nothing.
        requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).setOnItemClickListener {
            val data = requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).getItem(it) as com.norberex.ly.bean.Banner
            when (data.jumpWay) {
                1 -> {
                    val mch = com.norberex.ly.bean.Merchant()
                    mch.code = data.singleId
                    mch.detailUrl = data.jumpValue.toString()
                    MerchantActivity_.intent(context).data(mch).start()
                }
                2 -> {
                    val commodity = com.norberex.ly.bean.MallCommodity()
                    commodity.detailUrl = data.jumpValue.toString()
                    commodity.id = data.singleId
                    val intent = Intent(context?.applicationContext, CommodityDetailActivity::class.java)
                    intent.putExtra("commodity", commodity as Parcelable)
                    startActivity(intent)
                }
                3 -> {
                    var url = data.jumpValue
                    // links carrying this flag with a value need a logged-in user and the user's token
                    val needLoginFlag = "E50BA6517F660E7CA4A40EFD4508217E="
                    val index = url.indexOf(needLoginFlag)
                    // The flag counts only when it sits past the start of the URL and is followed
                    // by at least one character that is not '&'. Example: if the flag is followed
                    // by "xyz" at the end of the URL, the next character is 'x', so a login is
                    // demanded. If the URL ends right after the flag, has '&' right after it, or
                    // starts with it, the check is skipped and the link opens as is.
                    if (index > 0 && index + needLoginFlag.length < url.length && url[index + needLoginFlag.length] != '&') {
                        if (!com.norberex.ly.bean.User.hasUserLogined()) {
                            // Without a login, a dialog offers the login screen and the click
                            // returns without opening the browser. The user has to tap the banner
                            // again after logging in.
                            AlertDialog.Builder(activity).setMessage("需要登录才能继续浏览，是否去登录?").setNegativeButton("取消", null)
                                    .setPositiveButton("登录") { dialog, which ->
                                        val intent = Intent(context?.applicationContext,LoginActivity::class.java)
                                        startActivity(intent)
                                    }.show()
                            return@setOnItemClickListener
                        } else {
                            // The token is appended as one more query parameter, joined with '&',
                            // after the flag already found in the URL.
                            url += String.format("&token=%s", com.norberex.ly.bean.User.get().token)
                        }
                    }
                    BrowserActivity_.intent(context).url(url).name(data.name).start()
                }
            }
        }

        // Here only the indicator's two icons and its left and right margins of 6 percent-width
        // units are fixed. The dot count is set later by loadBanner from the banner list size.
        requireView().findViewById<com.norberex.ly.ui.widget.PagedIndicatorView>(R.id.mADIndicatorContainer).setIndicator(R.mipmap.icon_indicate_nor, R.mipmap.icon_indicate_sel)
        requireView().findViewById<com.norberex.ly.ui.widget.PagedIndicatorView>(R.id.mADIndicatorContainer).setIndicatorItemMargin(AutoUtils.getPercentWidthSize(6),0,AutoUtils.getPercentWidthSize(6),0)

        requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).setOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the highlighted dot in step with the banner page.
                view!!.findViewById<com.norberex.ly.ui.widget.PagedIndicatorView>(R.id.mADIndicatorContainer).setCurrentIndex(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Both exchange buttons use the same rotate animation, each with a linear interpolator so
        // every turn spins at an even speed.
        mExchangeMostLoveAnimation = AnimationUtils.loadAnimation(context?.applicationContext,R.anim.anim_just_for_you_ratote)
        mExchangeMostLoveAnimation.interpolator = LinearInterpolator()
        requireView().findViewById<LinearLayout>(R.id.mExchangeMostLoveButton).setOnClickListener {
            mExchangeMostLoveAnimation.reset()
            // -1 is Animation.INFINITE, so the icon keeps turning until loadMostLove's onFinish
            // sets the count back to 1.
            mExchangeMostLoveAnimation.repeatCount = -1
            requireView().findViewById<ImageView>(R.id.mExchangeMoreImageView).startAnimation(mExchangeMostLoveAnimation)
            // Reloads only this section. If the last full refresh has finished, every slot is
            // still set, so this onFinish reruns the closing step and re-evaluates the page
            // condition.
            loadMostLove(false)
        }

        mExchangeALotOfPeopleBuyAnimation = AnimationUtils.loadAnimation(context?.applicationContext,R.anim.anim_just_for_you_ratote)
        mExchangeALotOfPeopleBuyAnimation.interpolator = LinearInterpolator()
        requireView().findViewById<LinearLayout>(R.id.mExchangeALotOfPeopleBuyButton).setOnClickListener {
            mExchangeALotOfPeopleBuyAnimation.reset()
            mExchangeALotOfPeopleBuyAnimation.repeatCount = -1
            requireView().findViewById<ImageView>(R.id.mALotOfPeopleBuyImageView).startAnimation(mExchangeALotOfPeopleBuyAnimation)
            loadMostBuy(false)
        }

        requireView().findViewById<com.norberex.ly.ui.widget.ConditionLayout_>(R.id.mConditionLayout).setOnClickListener {
            // Tapping the condition view starts the refresh animation after 50 ms, which in turn
            // fires the refresh listener set above.
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshView).autoRefresh(50)
        }

        // Only this first load asks for cache-first mode on every request.
        refresh(true)
    }

    /**
     * Public hook for other screens. It simulates the exchange button tap, so both the spin
     * animation and a most-love reload happen; the view must exist.
     */
    fun notifyYourLoveRefresh(){
        requireView().findViewById<LinearLayout>(R.id.mExchangeMostLoveButton).performClick()
    }

    private fun refresh(firstLoad:Boolean){
        // Slots must be cleared before any loader starts. Otherwise the first loader to finish
        // would find the slots from the last round still true and close the refresh early.
        refreshStatus.fill(false)
        // The five calls map to slots 0 to 4 in this order: top function, banner, activity, most
        // love, most buy.
        loadTopFunction(firstLoad)
        loadBanner(firstLoad)
        loadActivity(firstLoad)
        loadMostLove(firstLoad)
        loadMostBuy(firstLoad)
    }

    /**
     * Holds one flag per loader, indexed by the key each onFinish passes. All five must be true
     * before the refresh is closed.
     */
    private val refreshStatus = arrayOf(false,false,false,false,false)
    private fun completeRefreshIfAllLoadComplete(key:Int){
        // If the view is gone, the slot is left unmarked and nothing else happens.
        if (view?.findViewById<SmartRefreshLayout>(R.id.mRefreshView) == null){
            return
        }
        refreshStatus[key] = true
        for (complete in refreshStatus){
            if (!complete)
                return
        }

        // Closing is delayed 500 ms. The view is checked again inside because it may be destroyed
        // during the wait.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshView).postDelayed({
            if (view == null) return@postDelayed
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshView).completeRefresh()
            // The page shows its Empty condition only when all four rows and the banner are empty;
            // any one non-empty section gives Init.
            if (mFirstAdapter.isEmpty() && mSecondAdapter.isEmpty() && mThirdAdapter.isEmpty() && mFourthAdapter.isEmpty() && requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).isEmpty()){
                requireView().findViewById<com.norberex.ly.ui.widget.ConditionLayout_>(R.id.mConditionLayout).setCondition(com.norberex.ly.ui.widget.ConditionLayout.Condition.Empty)
            }else{
                requireView().findViewById<com.norberex.ly.ui.widget.ConditionLayout_>(R.id.mConditionLayout).setCondition(com.norberex.ly.ui.widget.ConditionLayout.Condition.Init)
            }
        },500)
    }

    private fun showLogin() {
        // Login prompt used by the shortcut row: confirming starts LoginActivity, and cancel just
        // closes the dialog.
        AlertDialog.Builder(activity).setTitle(R.string.reminder)
                .setMessage("你还没有登录，是否去登录?")
                .setPositiveButton(R.string.sure
                    ,{ _, _ ->
                        val intent = Intent(context, LoginActivity::class.java)
                        this@MainFragment.startActivity(intent)
                    }
                ).setNegativeButton(R.string.cancel,null).show()
    }

    private fun loadTopFunction(firstLoad: Boolean){
        // Every loader follows this pattern. The MD5 of the request URL is its cache key, so
        // requests with different parameters, such as another city, are cached apart.
        val service = OKGoClient.create(MainService::class.java)
        val request = service.topFunction
        request.cacheKey(MD5Util.encrypt(request.url))
        if (firstLoad){
            // Only the first load asks for this cache-first mode; later refreshes keep the
            // request's own mode.
            request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        }
        request.execute(object : JsonCallBack<com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.MainTop>>(){
            override fun onSuccess(result: com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.MainTop>) {
                // Clearing first means a response replaces the row's contents rather than adding
                // to them. A null data list leaves the row empty, which onFinish then hides.
                mFirstAdapter.clear()
                if (result.data != null)
                    mFirstAdapter.addAll(result.data)
            }

            override fun onFinish() {
                // Visibility and the slot are handled in onFinish rather than onSuccess, so they
                // are settled once the request ends. When the view is gone, both are skipped,
                // including the slot mark.
                if (view == null) return
                if (mFirstAdapter.isEmpty()){
                    requireView().findViewById<RecyclerView>(R.id.mFirstGridView).visibility = View.GONE
                }else{
                    requireView().findViewById<RecyclerView>(R.id.mFirstGridView).visibility = View.VISIBLE
                }
                completeRefreshIfAllLoadComplete(0)
            }
        })
    }

    private fun loadBanner(firstLoad: Boolean){
        val service = OKGoClient.create(MainService::class.java)
        val request = service.getBanners(Location.get().searchCity)
        request.cacheKey(MD5Util.encrypt(request.url))
        if (firstLoad){
            request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        }

        request.execute(object : JsonCallBack<com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.Banner> >(){
            override fun onSuccess(result: com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.Banner>) {
                if (view == null) return
                // The indicator gets one dot per banner before the pages are set, so page indexes
                // from onPageSelected line up with the dots.
                requireView().findViewById<com.norberex.ly.ui.widget.PagedIndicatorView>(R.id.mADIndicatorContainer).setCount(result.data.size)
                requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).setPages(com.norberex.ly.utils.MyCBViewHolderCreator(),result.data)
                if (!requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).isEmpty())
                    // startTurning is called with 5000 only when there is at least one page.
                    requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).startTurning(5000)
            }

            override fun onFinish() {
                if (view == null) return
                if (requireView().findViewById<com.norberex.ly.ui.widget.ConvenientBanner>(R.id.mBannerView).isEmpty()){
                    // When there are no pages, the whole banner container, indicator included, is
                    // hidden.
                    requireView().findViewById<android.widget.FrameLayout>(R.id.mBannerViewContainer).visibility = View.GONE
                }else{
                    requireView().findViewById<android.widget.FrameLayout>(R.id.mBannerViewContainer).visibility = View.VISIBLE
                }
                completeRefreshIfAllLoadComplete(1)
            }
        })
    }

    private fun loadActivity(firstLoad: Boolean){
        val service = OKGoClient.create(MainService::class.java)
        // Asks for activities in the current search city. The banner sends the same city, while
        // the other three loaders send none.
        val request = service.getActivities(Location.get().searchCity,1)
        request.cacheKey(MD5Util.encrypt(request.url))
        if (firstLoad){
            request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        }
        request.execute(object : JsonCallBack<com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.Activity>>(){
            override fun onSuccess(result: com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.Activity>) {
                mSecondAdapter.clear()
                mSecondAdapter.addAll(result.data)
            }

            override fun onFinish() {
                if (view == null) return
                if (mSecondAdapter.isEmpty()){
                    requireView().findViewById<RecyclerView>(R.id.mSecondRecyclerView).visibility = View.GONE
                }else{
                    requireView().findViewById<RecyclerView>(R.id.mSecondRecyclerView).visibility = View.VISIBLE
                }
                completeRefreshIfAllLoadComplete(2)
            }
        })
    }

    private fun loadMostLove(firstLoad: Boolean){
        val service = OKGoClient.create(MainService::class.java)
        val request = service.userMostLove
        request.cacheKey(MD5Util.encrypt(request.url))
        if (firstLoad){
            request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        }
        request.execute(object : JsonCallBack<com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.MostLove>>(){
            override fun onSuccess(result: com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.MostLove>) {
                mThirdAdapter.clear()
                mThirdAdapter.addAll(result.data)
            }

            override fun onFinish() {
                if (view == null) return
                requireView().findViewById<LinearLayout>(R.id.mMostLoveContainer).visibility = if (mThirdAdapter.isEmpty())View.GONE else View.VISIBLE
                // Ends the endless spin started by the exchange button, whether this request came
                // from that button or from a full refresh.
                mExchangeMostLoveAnimation.repeatCount = 1
                completeRefreshIfAllLoadComplete(3)
            }
        })
    }

    private fun loadMostBuy(firstLoad: Boolean){
        val service = OKGoClient.create(MainService::class.java)
        val request = service.mostBuy
        request.cacheKey(MD5Util.encrypt(request.url))
        if (firstLoad){
            request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        }
        request.execute(object : JsonCallBack<com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.MallCommodity>>(){
            override fun onSuccess(result: com.norberex.ly.api.BasicListResult<com.norberex.ly.bean.MallCommodity>) {
                mFourthAdapter.clear()
                mFourthAdapter.addAll(result.data)
            }

            override fun onFinish() {
                if (view == null) return
                requireView().findViewById<LinearLayout>(R.id.mALotOfPeopleBuyContainer).visibility = if (mFourthAdapter.isEmpty()) View.GONE else View.VISIBLE
                // Same stop as in loadMostLove, here for the most-buy icon.
                mExchangeALotOfPeopleBuyAnimation.repeatCount = 1
                completeRefreshIfAllLoadComplete(4)
            }
        })
    }

    /**
     * Updates the label and reloads everything, so the city-based banner and activity rows follow
     * the new location.
     */
    fun setCity(){
        requireView().findViewById<TextView>(R.id.mCurrentLocationTextView).text = Location.get().city
        refresh(false)
    }

}
