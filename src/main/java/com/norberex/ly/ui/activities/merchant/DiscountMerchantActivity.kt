/*
 * Lists merchants taking part in one promotional activity taken from the launching Intent, under a
 * cover-image header, and opens a merchant's page when a row is tapped. An inline BasicListAdapter
 * fills each row's logo, name, description and star rating from a Merchant. onCreate builds the
 * header and wires tapping, pull-to-refresh and load-more, then shows the load dialog and fetches
 * the first page. loadData asks MerchantService for a page filtered by the activity's seqId and
 * sent with the current Location coordinates. It then replaces or extends the list and keeps the
 * returned page wrapper in mPagedInfo for the next load-more.
 */
package com.norberex.ly.ui.activities.merchant

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.bean.Activity
import com.norberex.ly.bean.Location
import com.norberex.ly.bean.Merchant
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.ui.widget.StarBar
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.okgogo.OKGoClient
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_discount_merchant.*

class DiscountMerchantActivity : BaseActivity() {
    private lateinit var mHeaderImageView: ImageView
    private lateinit var mLoadDialog: LoadDialog
    // Paging state from the last successful response; null before the first page, and given to
    // PageUtil.getPage to pick the next page.
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Merchant>? = null
    private val adapter = object : BasicListAdapter<Merchant>(R.layout.item_discount_merchant) {
        override fun bindData(holder: ViewHolder, position: Int, data: Merchant) {
            val mMerchantLogoImageView = holder.get<ImageView>(R.id.mMerchantLogoImageView)
            // Glide is bound to this Activity and shows ic_placehoder in the logo slot until the
            // merchant's picture loads.
            Glide.with(this@DiscountMerchantActivity).load(data.pic).placeholder(R.drawable.ic_placehoder).into(mMerchantLogoImageView)
            val mMerchantNameTextView = holder.get<TextView>(R.id.mMerchantNameTextView)
            mMerchantNameTextView.text = data.name
            val mMerchantDescTextView = holder.get<TextView>(R.id.mMerchantDescTextView)
            mMerchantDescTextView.text = data.desc
            val mStarBar = holder.get<StarBar>(R.id.mStarBar)
            // commentAvgScore is passed to setStarProgress as is, with no scaling.
            mStarBar.setStarProgress(data.commentAvgScore)
        }
    }

    private lateinit var activity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_merchant)
        mLoadDialog = LoadDialog(this)

        // The launching Intent must carry an Activity under "activity"; its name, coverImg and
        // seqId are all used below.
        activity = intent.getParcelableExtra<Activity>("activity")

        mNavigationBar.setTitleText(activity.name)

        // Same 750:500 aspect as the width, e.g. 1080 px wide gives 720 px; here the ImageView
        // itself is the header, so it takes the AbsListView.LayoutParams directly and has no extra
        // gap below it.
        val logoHeight = screenSize.widthPixels * 500 / 750
        mHeaderImageView = ImageView(applicationContext)
        mHeaderImageView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,logoHeight)
        mHeaderImageView.scaleType = ImageView.ScaleType.FIT_XY
        Glide.with(this).load(activity.coverImg).into(
                mHeaderImageView
        )

        // isSelectable false keeps the header out of selection and clicks, though it still
        // occupies list position 0.
        mListView.addHeaderView(mHeaderImageView,null,false)
        mListView.adapter = adapter

        // position counts the header view, so shift by one
        mListView.onItemClickListener = object:AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped Merchant is handed to MerchantActivity_ through its intent builder's
                // data call.
                MerchantActivity_.intent(this@DiscountMerchantActivity).data(adapter[position-1]).start()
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
        mLoadDialog.show()
        loadData(true)
    }

    private fun loadData(refresh : Boolean = true){
        val service = OKGoClient.create(MerchantService::class.java)
        // Location.get() is read on every call, so each page is requested with the coordinates
        // current at that moment; the nulls are passed unchanged, and seqId limits the list to
        // this activity.
        service.getMerchantList(PageUtil.getPage(refresh, mPagedInfo),null,null,null,null,Location.get().locationLongitudeString,Location.get().locationLatitudeString,null,activity.seqId).execute(object : JsonCallBack<BasicPagedListResult<Merchant>>(){

            override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Merchant>>?) {
                toast(e.message)
                // An error shows the error state only when the list is empty; already loaded
                // merchants stay visible and only the toast reports the failure.
                if (adapter.isEmpty) mConditionLayout.setConditionByThrowable(e) else mConditionLayout.condition = ConditionLayout.Condition.Init
            }

            override fun onSuccess(result: BasicPagedListResult<Merchant>) {
                mPagedInfo = result.data
                // A refresh clears the old rows before adding the new page; a load-more keeps them
                // and appends.
                if (refresh) adapter.clear()
                adapter.addAll(mPagedInfo!!.data)
                if(adapter.isEmpty) mConditionLayout.condition = ConditionLayout.Condition.Empty else mConditionLayout.condition =  ConditionLayout.Condition.Init

            }

            // Runs after both success and error, ending whichever indicator is active along with
            // the initial load dialog.
            override fun onFinish() {
                mLoadDialog.dismiss()
                mRefreshView.finishRefresh()
                mRefreshView.finishLoadmore()
            }
        })
    }

}
