/*
 * Shows one merchant's commodities in a grid, fetched page by page from MallService using the
 * merchant code and the current sort type. Pull-to-refresh, sort-tab clicks and taps on the
 * condition layout all call loadData(true), which starts paging over and replaces the list on
 * success. Pull-up calls loadData(false), which appends the next page chosen from the saved page
 * info. onSortTypeClick updates mSortType and the tab states before each sort reload, so the
 * request carries the new order. Instances must come from create(), which sets the dialog and
 * merchant code that the first load in onActivityCreated needs.
 */
package com.norberex.ly.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.setPaddingLeft
import com.norberex.ly.setPaddingRight
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.store.CommodityDetailActivity
import com.norberex.ly.ui.activities.store.TypedMallActivity.Companion.SORT_BY_DEFAULT
import com.norberex.ly.ui.activities.store.TypedMallActivity.Companion.SORT_BY_ONLINE_TIME_DOWN
import com.norberex.ly.ui.activities.store.TypedMallActivity.Companion.SORT_BY_ONLINE_TIME_UP
import com.norberex.ly.ui.activities.store.TypedMallActivity.Companion.SORT_BY_PRICE_DOWN
import com.norberex.ly.ui.activities.store.TypedMallActivity.Companion.SORT_BY_PRICE_UP
import com.norberex.ly.ui.activities.store.TypedMallActivity.Companion.SORT_BY_SALES_VOLUME
import com.norberex.ly.ui.adapter.MallCommodityAdapter
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils
import `in`.srain.cube.views.ptr.PtrDefaultHandler2
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.fragment_mall_merchant_all_commodities.*

class MallMerchantAllCommoditiesTabFragment : BasicSupportFragment() {

    // Supplied by create(). Shown before user-triggered reloads, and dismissed in onFinish after
    // every request, including the first load, which never shows it.
    private lateinit var mLoadDialog: LoadDialog

    // Sent with every request. Being lateinit and set only by create(), reading it on an instance
    // built any other way throws.
    private lateinit var mchCode: String

    private lateinit var root: View

    // Holds every page loaded so far. It is cleared only when a refresh succeeds.
    private val adapter = MallCommodityAdapter()

    // Third argument of every request. Only onSortTypeClick changes it.
    private var mSortType: Byte = SORT_BY_DEFAULT

    // Page info from the latest successful response, null until the first one. PageUtil.getPage
    // uses it with the refresh flag to pick the page to ask for.
    private var mPagedInfo: BasicPagedListResult.ListWrapper<MallCommodity>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied against the container.
        root = inflater.inflate(R.layout.fragment_mall_merchant_all_commodities, null)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // One scaled size is used for the side padding and both grid spacings, so the outer
        // margins match the gaps between cells.
        val gutter = AutoUtils.getPercentHeightSize(13)
        adapter.setNeedRecommend(true)
        mCommodityGridView.setPaddingLeft(gutter)
        mCommodityGridView.setPaddingRight(gutter)
        mCommodityGridView.horizontalSpacing = gutter
        mCommodityGridView.verticalSpacing = gutter
        mCommodityGridView.adapter = adapter
        // The item at the tapped position is passed as a Parcelable under the key "commodity".
        mCommodityGridView.setOnItemClickListener { _, _, position, _ ->
            val commodity = adapter.getItem(position)
            val intent = Intent(activity?.applicationContext, CommodityDetailActivity::class.java)
            intent.putExtra("commodity", commodity as Parcelable)
            startActivity(intent)
        }

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this)
        mRefreshView.setEnabledNextPtrAtOnce(true)
        mRefreshView.disableWhenHorizontalMove(true)
        // Both checks test the grid rather than the given content view, so the grid's scroll
        // position decides whether a pull starts a refresh or a load-more.
        mRefreshView.setPtrHandler(object : PtrDefaultHandler2() {
            override fun checkCanDoLoadMore(frame: PtrFrameLayout, content: View, footer: View): Boolean {
                return super.checkCanDoLoadMore(frame, mCommodityGridView, footer)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return super.checkCanDoRefresh(frame, mCommodityGridView, header)
            }

            // A pull-down refresh shows the dialog as well as the header.
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mLoadDialog.show()
                loadData(true)

            }

            // Load-more shows no dialog and appends to the current list.
            override fun onLoadMoreBegin(frame: PtrFrameLayout) {
                loadData(false)
            }

        })
        //价格排序
        mSortByPriceContainer.setOnClickListener {
            // This must run before loadData, because the request reads mSortType at call time.
            onSortTypeClick(it);
            mLoadDialog.show()
            loadData(true)
        }
        //销量排序
        mSortBySalesVolumeTextView.setOnClickListener {
            onSortTypeClick(it)
            mLoadDialog.show()
            loadData(true)
        }
        //上架时间
        mSortByPutawayTimeContainer.setOnClickListener {
            onSortTypeClick(it)
            mLoadDialog.show()
            loadData(true)
        }
        // Tapping the condition layout, for example after an error or an empty result, retries
        // from the first page.
        mConditionLayout.setOnClickListener {
            mLoadDialog.show()
            loadData(true)
        }
        // The initial load runs without showing the dialog.
        loadData(true)
    }

    // Picks the new sort from the clicked view's id and updates the tabs' checked states and arrow
    // icons to match. Sales volume has a single state. Price and putaway time flip direction on
    // repeat clicks.
    private fun onSortTypeClick(it: View?) {
        when (it?.id) {
            R.id.mSortBySalesVolumeTextView -> {//销量排序
                mSortType = SORT_BY_SALES_VOLUME
                mSortByPriceTextView.isChecked = false
                mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
                mSortBySalesVolumeTextView.isChecked = true
                mSortByPutawayTimeTextView.isChecked = false
                mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
            }
            R.id.mSortByPriceContainer -> {//价格排序
                // Price starts at PRICE_UP from any other sort, then alternates. For example,
                // DEFAULT goes to PRICE_UP on the first click and to PRICE_DOWN on the second.
                mSortType = when (mSortType) {
                    SORT_BY_PRICE_UP -> {
                        mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_bottom_to_up), null)
                        SORT_BY_PRICE_DOWN
                    }
                    SORT_BY_PRICE_DOWN -> {
                        mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                        SORT_BY_PRICE_UP
                    }
                    else -> {
                        mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                        SORT_BY_PRICE_UP
                    }
                }
                mSortByPriceTextView.isChecked = true
                mSortBySalesVolumeTextView.isChecked = false
                mSortByPutawayTimeTextView.isChecked = false
                mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
            }
            R.id.mSortByPutawayTimeContainer -> {//上架时间
                // Putaway time starts at ONLINE_TIME_DOWN from any other sort, then alternates
                // with ONLINE_TIME_UP.
                mSortType = when (mSortType) {
                    SORT_BY_ONLINE_TIME_UP -> {
                        mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                        SORT_BY_ONLINE_TIME_DOWN
                    }
                    SORT_BY_ONLINE_TIME_DOWN -> {
                        mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_bottom_to_up), null)
                        SORT_BY_ONLINE_TIME_UP
                    }
                    else -> {
                        mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                        SORT_BY_ONLINE_TIME_DOWN
                    }
                }
                mSortByPriceTextView.isChecked = false
                mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
                mSortBySalesVolumeTextView.isChecked = false
                mSortByPutawayTimeTextView.isChecked = true
            }
            else -> {
                // Any other id, or a null view, falls back to the default sort and unchecks all
                // three tabs.
                mSortType = SORT_BY_DEFAULT
                mSortByPriceTextView.isChecked = false
                mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
                mSortBySalesVolumeTextView.isChecked = false
                mSortByPutawayTimeTextView.isChecked = false
                mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
            }
        }
    }

    // On refresh, the page is picked as a fresh start; otherwise it follows from mPagedInfo. The
    // adapter and mPagedInfo change only in onSuccess, so a failed request leaves both as they
    // were.
    private fun loadData(refresh: Boolean) {
        val service = OKGoClient.create(MallService::class.java)
        service.getMerchantAllCommodities(mchCode, PageUtil.getPage(refresh, mPagedInfo), mSortType)
                .execute(object : JsonCallBack<BasicPagedListResult<MallCommodity>>() {
                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<MallCommodity>>?) {
                        // The response can arrive after the fragment's view is destroyed, and the
                        // synthetic view references would then be unusable, so UI updates are
                        // skipped.
                        if (view == null) return
                        toast(e.message)
                        // The error state replaces the grid only when nothing is loaded. With
                        // items already shown, the list stays and the layout returns to Init.
                        if (adapter.isEmpty) {
                            mConditionLayout.setConditionByThrowable(e)
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                        }
                    }

                    override fun onSuccess(response: Response<BasicPagedListResult<MallCommodity>>, result: BasicPagedListResult<MallCommodity>) {
                        if (view == null) return
                        // This is saved before clearing, so the next load-more continues from this
                        // page. The !! below requires result.data to be non-null.
                        mPagedInfo = result.data;
                        // Clearing happens only after a successful refresh, so the old items stay
                        // visible until new ones arrive.
                        if (refresh) adapter.clear()
                        adapter.addAll(mPagedInfo!!.data)
                        // An empty adapter after a refresh means the merchant has no items, and
                        // the Empty state is shown.
                        if (adapter.isEmpty) mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
                        else mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                    }

                    // This runs after either success or error. The pull indicator is reset only
                    // while the view exists, but the dialog is dismissed every time.
                    override fun onFinish() {
                        if (view != null) mRefreshView.refreshComplete()
                        mLoadDialog.dismiss()
                    }
                })
    }

    companion object {
        /**
         * This is the only place the lateinit dialog and merchant code are set, so the fragment
         * must be built here before it is attached.
         */
        fun create(loadDialog: LoadDialog, mchCode: String): MallMerchantAllCommoditiesTabFragment {
            val fragment = MallMerchantAllCommoditiesTabFragment()
            fragment.mLoadDialog = loadDialog
            fragment.mchCode = mchCode
            return fragment
        }
    }
}
