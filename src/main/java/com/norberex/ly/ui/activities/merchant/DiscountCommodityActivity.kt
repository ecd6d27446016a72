/*
 * Shows a paged grid of mall commodities that belong to one promotional activity passed in through
 * the launching Intent, with the activity's cover image as a non-selectable grid header. onCreate
 * builds the header and wires tapping, pull-to-refresh and load-more, then shows the load dialog
 * and requests the first page. loadData asks MallService for one page filtered by the activity's
 * seqId. Its callback either replaces or extends the adapter's list and stores the returned page
 * wrapper in mPagedInfo, which the next load-more uses to pick the following page. After each
 * response ConditionLayout switches between empty, error and normal states based on the adapter's
 * contents.
 */
package com.norberex.ly.ui.activities.merchant

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.Activity
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.store.CommodityDetailActivity
import com.norberex.ly.ui.adapter.MallCommodityAdapter
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.okgogo.OKGoClient
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.activity_discount_commodity.*
import org.jetbrains.anko.selectorResource

class DiscountCommodityActivity : BaseActivity() {
    private lateinit var mHeaderImageView: ImageView
    private lateinit var mLoadDialog: LoadDialog
    /**
     * Paging state from the last successful response; null until the first page arrives, and
     * handed to PageUtil.getPage to choose the page for the next request.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<MallCommodity>? = null

    private val adapter = MallCommodityAdapter()
    /**
     * The promotional activity being shown; onCreate fills it from the Intent before the first
     * loadData call, which reads its seqId.
     */
    private lateinit var activity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_commodity)
        mLoadDialog = LoadDialog(this)

        // The launching Intent must carry an Activity under "activity"; the title, cover image and
        // every request are taken from it.
        activity = intent.getParcelableExtra<Activity>("activity")

        mNavigationBar.setTitleText(activity.name)

        // Header height keeps a 750:500 aspect against screen width, e.g. a 1080 px wide screen
        // gives 1080 * 500 / 750 = 720 px.
        val logoHeight = screenSize.widthPixels * 500 / 750
        mHeaderImageView = ImageView(applicationContext)
        mHeaderImageView.scaleType = ImageView.ScaleType.FIT_XY
        Glide.with(this).load(activity.coverImg).into(
            mHeaderImageView
        )

        // The image is wrapped in a FrameLayout that is dip2px(5f) taller than the image, leaving
        // a small gap below the cover; the container carries the AbsListView.LayoutParams the grid
        // header needs.
        val headerContainer = FrameLayout(applicationContext)
        headerContainer.addView(mHeaderImageView, ViewGroup.LayoutParams.MATCH_PARENT, logoHeight)
        headerContainer.layoutParams = AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            logoHeight + dip2px(5f)
        )

        // Passing false for isSelectable keeps the header from being selected or clicked as an
        // item.
        mCommodityGridView.addHeaderView(headerContainer, null, false)

        AutoUtils.getPercentHeightSize(13)
        mCommodityGridView.selectorResource = R.color.transparent
        mCommodityGridView.adapter = adapter

        mCommodityGridView.onItemClickListener = object:AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                val intent = Intent(applicationContext, CommodityDetailActivity::class.java)
                intent.putExtra("commodity", adapter.get(position) as Parcelable)
                startActivity(intent)

            }

        }


        // Pull-down reloads from the first page and clears the list; load-more appends the next
        // page.
        mRefreshView.setOnRefreshListener(object: OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })
        mRefreshView.setOnLoadmoreListener(object : OnLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        // The dialog stays up until onFinish of this first request dismisses it.
        mLoadDialog.show()
        loadData(true)
    }

    private fun loadData(refresh : Boolean = true){
        val service = OKGoClient.create(MallService::class.java)

        // The 3 and the nulls are passed unchanged on every call; only the activity's seqId and
        // the page decide which commodities come back.
        service.searchCommodities(
            null,  null, 3, null,null,activity.seqId, PageUtil.getPage(refresh, mPagedInfo)
        ).execute(object : JsonCallBack<BasicPagedListResult<MallCommodity>>(){
            override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<MallCommodity>>?) {
                toast(e.message)
                // An error only replaces the grid with an error state when nothing is loaded yet;
                // if items are already shown they stay visible and only the toast reports the
                // failure.
                if (adapter.isEmpty) mConditionLayout.setConditionByThrowable(e) else mConditionLayout.condition = ConditionLayout.Condition.Init
            }

            override fun onSuccess(result: BasicPagedListResult<MallCommodity>) {
                mPagedInfo = result.data
                // A refresh drops the old items before adding the new page; a load-more keeps them
                // and appends.
                if (refresh) adapter.clear()
                adapter.addAll(mPagedInfo!!.data)
                if(adapter.isEmpty) mConditionLayout.condition = ConditionLayout.Condition.Empty else mConditionLayout.condition =  ConditionLayout.Condition.Init
            }

            // Runs after both success and error, and ends both indicators because the callback
            // does not track whether a refresh or a load-more started it.
            override fun onFinish() {
                mLoadDialog.dismiss()
                mRefreshView.finishRefresh()
                mRefreshView.finishLoadmore()
            }

        })
    }

}
