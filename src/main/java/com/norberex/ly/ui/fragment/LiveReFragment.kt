/*
 * Shows a pull-to-refresh list of nearby popular merchants under a banner header, with a small
 * compass icon on each row that turns as the device heading changes. onActivityCreated builds the
 * banner header, wires up the list and the refresh view, starts the first load and registers an
 * orientation sensor listener, which onDestroyView removes. Each refresh fetches banners and one
 * page of merchants separately, and the refresh view is finished only after both requests have
 * reported through completeRefreshIfAllLoadComplete. Binding a row records its compass ImageView
 * and bearing in two parallel lists, and onSensorChanged walks the view list to rotate every icon.
 */
package com.norberex.ly.ui.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.bean.Banner
import com.norberex.ly.bean.Location
import com.norberex.ly.bean.Merchant
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.User
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.BrowserActivity_
import com.norberex.ly.ui.activities.merchant.MerchantActivity_
import com.norberex.ly.ui.activities.merchant.MerchantSearchActivity
import com.norberex.ly.ui.activities.store.CommodityDetailActivity
import com.norberex.ly.ui.activities.user.LoginActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConvenientBanner
import com.norberex.ly.ui.widget.PagedIndicatorView
import com.norberex.ly.utils.DistanceUtil
import com.norberex.ly.utils.LogUtil
import com.norberex.ly.utils.MyCBViewHolderCreator
import com.norberex.ly.utils.PageUtil
import com.norberex.ly.utils.UiUtils
import com.norberex.ly.utils.Util
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_main.*

/**
 * 生活
 */
class LiveReFragment : BasicSupportFragment(), SensorEventListener {

    // Completion flags for one refresh cycle: slot 0 is set when the banner request completes and
    // slot 1 when the merchant request finishes. The pull-to-refresh listener resets both to false
    // before reloading.
    private val refreshStatus = booleanArrayOf(false, false)
    // Built by updateBannerView. It must exist before the list's adapter is set, because the
    // header is added first.
    private var headerView: View? = null
    // The last page wrapper returned by the merchant request. PageUtil.getPage reads it to decide
    // which page to ask for next.
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Merchant>? = null
    private var mBannerView: ConvenientBanner? = null
    private var mADIndicatorContainer: PagedIndicatorView? = null
    private lateinit var mLoadDialog: LoadDialog
    // Parallel to degrees: an index in one list refers to the same row in the other. bindData
    // appends to both, and a fresh merchant page clears both.
    var compassImageViews: ArrayList<ImageView> = arrayListOf()
    // The rotation angle the last compass animation ended at, so the next animation starts from
    // there.
    private var currentDegree: Float = 0f
    var degrees = arrayListOf<Float>()

    private val adapter = object : BasicListAdapter<Merchant>(R.layout.item_ly_popular_list) {
        // A ListView may reuse a row view for a different merchant. Removing the reused compass
        // view's old entry from both lists, together with its bearing, before appending keeps the
        // two lists aligned and free of duplicates.
        override fun bindData(holder: ViewHolder, position: Int, data: Merchant) {
            (holder.get<View>(R.id.mMerchantNameTextView) as TextView).text = data.name
            (holder.get<View>(R.id.mMerchantAddressTextView) as TextView).text = data.address
            (holder.get<View>(R.id.mDistanceTextView) as TextView).text = data.distance
            // Glide ties the image load to the activity and shows the placeholder until the
            // picture arrives.
            Glide.with(activity)
                    .load(data.pic)
                    .placeholder(R.drawable.ic_placehoder)
                    .into(holder.get<View>(R.id.mImageView1) as ImageView)
            var imageView: ImageView? = holder.get<View>(R.id.mCompassImg) as ImageView?
            val oldIndex = compassImageViews.indexOf(imageView!!)
            if (oldIndex >= 0) {
                compassImageViews.removeAt(oldIndex)
                degrees.removeAt(oldIndex)
            }
            compassImageViews.add(imageView)

            // This local shadows the field of the same name and holds the bearing from the current
            // location to the merchant.
            var currentDegree = DistanceUtil.calculateBearing(Location.get().locationLatitude, Location.get().locationLongitude, data.latitude, data.longitude)
            LogUtil.d("currentDegree = $currentDegree")

            // Negative bearings are moved into 0..360, so -90 becomes 270.
            if (currentDegree < 0) {
                currentDegree = 360 + currentDegree
            }
            degrees.add(currentDegree)
            // The compass bitmap is decoded again for every row bind. It is sized to a 20 dp
            // square and passed the bearing as whole degrees, so 270.6 is passed as 270.
            var bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_compass)
            var wh = UiUtils.dip2px(activity, 20f)
            var bearingBitmap = Util.resizeImage(bitmap, wh, wh, currentDegree.toInt())

            imageView.setImageBitmap(bearingBitmap)

        }
    }

    override fun onResume() {
        super.onResume()
        mCurrentLocationTextView.text = Location.get().city
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Passing false as the second argument to LoadDialog is a choice local to this screen. The
        // dialog is shown before the first load, and loadData's onFinish dismisses it.
        mLoadDialog = LoadDialog(activity,false)

        (mSearchContainer as LinearLayout)
                .setOnClickListener { startActivity(Intent(context?.applicationContext,MerchantSearchActivity::class.java)) }

        // Must run before addHeaderView, otherwise headerView would still be null.
        updateBannerView()
        mListView.addHeaderView(headerView, null, false) //要在setApdater之前调用
        mListView.adapter = adapter
        mListView.setSelector(R.color.transparent)
        activity?.let { mListView.setBackgroundColor(ContextCompat.getColor(it, R.color.white)) }

        // Position 0 belongs to the header view, so list position 1 maps to adapter item 0.
        mListView.setOnItemClickListener { parent, view, position, id ->
            val mch = adapter[position - 1]
            MerchantActivity_.intent(activity)
                    .data(mch).start()
        }

        mRefreshView.setBackgroundResource(R.color.black_3c3c3c)
        // Both completion flags are cleared so that the refresh view stays in the refreshing state
        // until both the banner request and the merchant request have come back.
        mRefreshView.setOnRefreshListener {
            refreshStatus.indices.forEach {
                refreshStatus[it] = false
            }
            refreshData(true)
        }

        // Load-more fetches only the next merchant page. The banner flag keeps its earlier value,
        // so finishing depends only on the merchant request.
        mRefreshView.setOnLoadmoreListener {
            loadData(false)
        }

        mLoadDialog.show()
        refreshData(true)

        // TYPE_ORIENTATION reports azimuth in values[0]. SENSOR_DELAY_FASTEST delivers readings as
        // often as the hardware allows, and each reading restarts the animation on every compass
        // icon.
        var mSensorManager: SensorManager = activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        var aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        mSensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_FASTEST)

    }

    // Unregisters the listener added in onActivityCreated. Without this, sensor callbacks would
    // keep arriving after the list views are gone.
    override fun onDestroyView() {
        (activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?)?.unregisterListener(this)
        super.onDestroyView()
    }

    private fun updateBannerView() {
        headerView = View.inflate(mListView.context, R.layout.live_header_main, null)
        mBannerView = headerView?.findViewById(R.id.mBannerView) as ConvenientBanner
        mBannerView?.setOnItemClickListener(OnItemClickListener { position ->
            val ad = mBannerView?.getItem(position) as Banner
            // jumpWay 1 opens a merchant page, 2 opens a commodity detail page and 3 opens a web
            // page. Any other value does nothing.
            when (ad.jumpWay) {
                1 -> {
                    val mch = Merchant().apply {
                        code = ad.singleId
                        detailUrl = ad.jumpValue
                    }
                    MerchantActivity_.intent(context)
                            .data(mch)
                            .start()
                }
                2 -> {
                    val commodity = MallCommodity().apply {
                        detailUrl = ad.jumpValue
                        id = ad.singleId
                    }
                    val intent = Intent(context?.applicationContext, CommodityDetailActivity::class.java).apply {
                        putExtra("commodity", commodity as Parcelable)
                    }
                    startActivity(intent)
                }
                3 -> {
                    fun alertLogin() {
                        AlertDialog.Builder(activity)
                                .setMessage("需要登录才能继续浏览，是否去登录?")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("登录") { _, _ ->
                                    val intent = Intent(context?.applicationContext, LoginActivity::class.java)
                                    startActivity(intent)
                                }.show()
                    }
                    var url = ad.jumpValue
                    // The marker string in the banner URL decides whether the page needs a login
                    // token.
                    val needLoginFlag = "E50BA6517F660E7CA4A40EFD4508217E="
                    val m = url.indexOf(needLoginFlag)
                    // The token rule applies only when the marker occurs after the first character
                    // and is followed by at least one character other than '&', meaning it carries
                    // a value. A URL that ends right at the marker skips this check.
                    if (m > 0 && m + needLoginFlag.length < url.length && url[m + needLoginFlag.length] != '&') {
                        // A logged-in user gets "&token=<token>" appended to the URL. Otherwise a
                        // login prompt is shown and the browser is not opened.
                        if (User.hasUserLogined()) {
                            url += (String.format("&token=%s", User.get().token))
                        } else {
                            alertLogin()
                            return@OnItemClickListener
                        }
                    }

                    //自定义url跳转
                    BrowserActivity_.intent(context)
                            .url(url)
                            .name(ad.name)
                            .start()
                }
            }
        })
        // The indicator shows one dot per banner page: its count is set in loadBanner, and the
        // current dot follows onPageSelected below.
        mADIndicatorContainer = headerView?.findViewById(R.id.mADIndicatorContainer) as PagedIndicatorView
        mADIndicatorContainer?.setIndicator(R.mipmap.icon_indicate_nor, R.mipmap.icon_indicate_sel)
        mADIndicatorContainer?.setIndicatorItemMargin(AutoUtils.getPercentWidthSize(6), 0, AutoUtils.getPercentWidthSize(6), 0)

        mBannerView?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mADIndicatorContainer?.setCurrentIndex(position)
            }

        })
    }

    // mCurrentLocationTextView is null until the fragment's view exists, so a call made before
    // then does nothing. Otherwise it shows the new city and reloads both banners and merchants.
    fun setCity() {
        if (mCurrentLocationTextView!= null) {
            mCurrentLocationTextView.text = Location.get().city
            refreshData(true)
        }
    }

    private fun refreshData(refresh: Boolean) {
        loadBanner()
        loadData(refresh)
    }

    // Marks one request as done and finishes both the refresh and load-more states only when every
    // slot is true. The early return on a null refresh view covers callbacks that arrive after the
    // view is gone.
    private fun completeRefreshIfAllLoadComplete(key: Int) {
        if(mRefreshView == null) {
           return
        }
        refreshStatus[key] = true

        // A single false slot returns early, leaving the refresh view still spinning.
        refreshStatus.indices.forEach {
            if (!refreshStatus[it]) {
                return
            }
        }
        mRefreshView.finishRefresh()
        mRefreshView.finishLoadmore()
    }

    private fun loadBanner() {
        // Banners are requested for the current search city. The network call runs on the IO
        // scheduler, and its results are delivered on the main thread.
        val call = RetrofitUtil.createApi(Apis::class.java).getBanners(Location.get().searchCity, 4)
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicListResult<Banner>>() {
                    override fun onSuccess(result: BasicListResult<Banner>) {
                        mADIndicatorContainer?.setCount(result.data.size)
                        mBannerView?.setPages(MyCBViewHolderCreator(), result.data)
                        // Pages turn automatically every 5000 ms, but only when at least one
                        // banner exists.
                        if (!mBannerView!!.isEmpty) {
                            mBannerView?.startTurning(5000)
                        }
                    }

                    override fun onFailed(retCode: Int, e: Throwable, result: BasicListResult<Banner>) {

                    }

                    // Runs after a successful banner load. With no banners, the pager's nest
                    // parent is cleared; otherwise the refresh view is set as its nest parent.
                    override fun onComplete() {
                        completeRefreshIfAllLoadComplete(0)
                        if (mADIndicatorContainer!= null &&mADIndicatorContainer!!.count == 0) {
                            mBannerView?.getViewPager()?.setNestParent(null)
                        } else {
                            mBannerView?.getViewPager()?.setNestParent(mRefreshView)
                        }
                    }
                })
    }

    private fun loadData(refresh: Boolean = true) {
        // Requests 20 merchants per page near the current coordinates. With refresh true, PageUtil
        // chooses the first page; otherwise it works from mPagedInfo.
        val request = OKGoClient.create(MerchantService::class.java)
                .getHotMchs(PageUtil.getPage(refresh, mPagedInfo), 20, Location.get().searchCity, Location.get().locationLongitudeString, Location.get().locationLatitudeString)
        request.execute(object : JsonCallBack<BasicPagedListResult<Merchant>>() {
            override fun onSuccess(result: BasicPagedListResult<Merchant>) {
                mPagedInfo = result.data
                if (refresh) {
                    adapter.clear()
                }
                // Both compass lists are emptied on every successful page, not only on a refresh.
                // They fill again as bindData binds rows.
                if (!compassImageViews.isEmpty()) {
                    compassImageViews.clear()
                }
                if (!degrees.isEmpty()) {
                    degrees.clear()
                }
                adapter.addAll(mPagedInfo!!.data)
            }

            override fun onError(retCode: Int, e: Throwable, result: Response<BasicPagedListResult<Merchant>>?) {
                toast(e.message)
            }

            // Runs whether the request succeeded or failed, so the loading dialog always closes
            // and slot 1 is always marked.
            override fun onFinish() {
                mLoadDialog.dismiss()
                completeRefreshIfAllLoadComplete(1)
            }

        })
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    // For each reading, every recorded compass view is animated from the previous angle to the
    // negated azimuth over 200 ms. For example, a heading of 30 animates to -30, and a following
    // heading of 40 animates from -30 to -40.
    override fun onSensorChanged(event: SensorEvent?) {
        var degree = event?.values?.get(0)
        var count = compassImageViews.size
        if (event != null) {
            when (event.sensor?.type) {
                Sensor.TYPE_ORIENTATION -> {
                    for (i in 0..(count - 1)) {
                        var imageView = compassImageViews[i]
                        val ra = RotateAnimation(currentDegree, -degree!!, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

                        // 时间
                        ra.duration = 200
                        // 开始动画
                        imageView.startAnimation(ra)
                    }
                    // Stores the end angle so the next animation continues from where this one
                    // stopped.
                    degree?.let { currentDegree = -it }

                }
            }
        }
    }


    // Creates the fragment with no arguments.
    companion object {
        fun newInstance(): LiveReFragment {
            return LiveReFragment()
        }
    }
}
