/*
 * Shows a ranked, paged list of hot merchants near the user's location, fetched from
 * MerchantService, with pull-to-refresh and load-more. onCreate wires up the list, the row taps
 * that open merchant details and the refresh layout's two listeners. It then shows a blocking
 * dialog and runs the first load. loadData picks the page through PageUtil from the last result
 * kept in mPagedInfo, then either replaces or appends adapter rows. The adapter's bindData gives
 * the first three rows a medal badge and fills up to five picture slots per merchant.
 */
package com.norberex.ly.ui.activities.merchant

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.bean.Location
import com.norberex.ly.bean.Merchant
import com.norberex.ly.setPaddingTop
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.RightImageNavigationBar
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.completeRefresh
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.okgogo.OKGoClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.jetbrains.anko.dip
import java.util.LinkedList

class LyPopupActivity : BaseActivity() {

    /**
     * Row binder for merchants, where the row position, not any field of Merchant, decides the
     * rank badge.
     */
    private val adapter = object : BasicListAdapter<Merchant>(R.layout.item_ly_popular) {
        override fun bindData(holder: ViewHolder, position: Int, data: Merchant) {
            // The first row gets 10dp of top padding and every later row 5dp, so the list opens
            // with a wider gap.
            when (position) {
                0 -> holder.itemView.setPaddingTop(dip(10))
                else -> holder.itemView.setPaddingTop(dip(5))
            }
            val mTopNumberImageView = holder.get<ImageView>(R.id.mTopNumberImageView)
            val layoutParam = mTopNumberImageView.layoutParams as RelativeLayout.LayoutParams
            // Positions 0 to 2 get a 50x50dp top badge with no left margin, and position 3 onward
            // gets a 25x32dp icon inset by 8dp. Row views are reused, so every branch sets width,
            // height and margin; otherwise a reused top row would keep its large badge.
            when (position) {
                0 -> {
                    layoutParam.width = dip2px(50f)
                    layoutParam.height = dip2px(50f)
                    layoutParam.leftMargin = 0
                    mTopNumberImageView.setImageResource(R.mipmap.pic_top1)
                }
                1 -> {
                    layoutParam.width = dip2px(50f)
                    layoutParam.height = dip2px(50f)
                    layoutParam.leftMargin = 0
                    mTopNumberImageView.setImageResource(R.mipmap.pic_top2)
                }
                2 -> {
                    layoutParam.width = dip2px(50f)
                    layoutParam.height = dip2px(50f)
                    layoutParam.leftMargin = 0
                    mTopNumberImageView.setImageResource(R.mipmap.pic_top3)
                }
                else -> {
                    layoutParam.width = dip2px(25f)
                    layoutParam.height = dip2px(32f)
                    layoutParam.leftMargin = dip2px(8f)
                    mTopNumberImageView.setImageResource(R.mipmap.pic_hot_merchant)
                }
            }
            val mMerchantNameTextView = holder.get<TextView>(R.id.mMerchantNameTextView)
            mMerchantNameTextView.text = data.name
            val mMerchantTagAndDistanceTextView = holder.get<TextView>(R.id.mMerchantTagAndDistanceTextView)
            // With no tags only the distance shows; otherwise the first tag is joined to it, e.g.
            // tags ["A","B"] give "A | " followed by the distance.
            if (data.tags.isEmpty()) {
                mMerchantTagAndDistanceTextView.text = data.distance
            } else {
                mMerchantTagAndDistanceTextView.text = "${data.tags[0]} | ${data.distance}"
            }
            // The five picture slots, in layout order, so that index i maps to slidePics[i].
            val mImageViews = LinkedList<ImageView>()
            mImageViews.add(holder.get(R.id.mImageView1))
            mImageViews.add(holder.get(R.id.mImageView2))
            mImageViews.add(holder.get(R.id.mImageView3))
            mImageViews.add(holder.get(R.id.mImageView4))
            mImageViews.add(holder.get(R.id.mImageView5))
            val slidePics = data.slidePics
            // Without slide pictures, the merchant's main pic goes in slot 0 and slots 1 to 4 are
            // set to white, so a reused row cannot show the previous merchant's images.
            if (slidePics.isEmpty()) {
                Glide.with(this@LyPopupActivity)
                        .load(data.pic)
                        .placeholder(R.drawable.ic_placehoder)
                        .into(mImageViews[0])
                for (i in 1..mImageViews.size - 1) {
                    mImageViews[i].setImageResource(R.color.white)
                }
            } else {
                // Each slot loads the slide picture with the same index and turns white once the
                // pictures run out. For example, 3 pictures fill slots 0 to 2 and whiten 3 and 4,
                // and a sixth picture or beyond is never shown.
                for (i in 0..mImageViews.size - 1) {
                    if (i > slidePics.size - 1) {
                        mImageViews[i].setImageResource(R.color.white)
                    } else {
                        Glide.with(this@LyPopupActivity)
                                .load(slidePics[i])
                                .placeholder(R.drawable.ic_placehoder)
                                .into(mImageViews[i])
                    }
                }
            }
            mImageViews.clear()
            val mMerchantAddressTextView = holder.get<TextView>(R.id.mMerchantAddressTextView)
            mMerchantAddressTextView.text = data.address
        }
    }

    /**
     * The last page result received, null until the first success; PageUtil reads it to work out
     * which page to ask for next.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Merchant>? = null

    /**
     * Created in onCreate before the first loadData, so onFinish can always dismiss it.
     */
    private lateinit var mLoadDialog: LoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refresh_list)
        mLoadDialog = LoadDialog(this, false)
        val mNavigatorView = findViewById<RightImageNavigationBar>(R.id.mNavigatorView)
        mNavigatorView.setTitleText(R.string.ly_popular_merchant)
        val mListView: ListView = findViewById(R.id.mListView)
        mListView.adapter = adapter
        val mListView1: ListView = findViewById(R.id.mListView)
        mListView1.setSelector(R.color.transparent)
        val mListView2: ListView = findViewById(R.id.mListView)
        // A tap opens MerchantActivity_ with that merchant; the position indexes the adapter
        // directly because no header is added to the list.
        mListView2.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                val data = adapter.get(position)
                MerchantActivity_.intent(this@LyPopupActivity)
                        .data(data)
                        .start()
            }
        })
        val mRefreshView: SmartRefreshLayout = findViewById(R.id.mRefreshView)
        mRefreshView.setBackgroundResource(R.color.black_3c3c3c)
        val mRefreshView1: SmartRefreshLayout = findViewById(R.id.mRefreshView)
        // Pull-to-refresh asks again for the first page and replaces the rows.
        mRefreshView1.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }
        })
        val mRefreshView2: SmartRefreshLayout = findViewById(R.id.mRefreshView)
        // Load-more passes false, so the next page is appended instead of replacing the list.
        mRefreshView2.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        // The dialog is shown only for this first load; refreshes rely on the layout's own
        // indicator.
        mLoadDialog.show()
        loadData()
    }

    /**
     * isRefresh defaults to true. Each call asks for 20 items and reads the city and coordinates
     * fresh from Location, so a changed location takes effect on the next refresh.
     */
    private fun loadData(isRefresh: Boolean = true) {
        OKGoClient.create(MerchantService::class.java)
                .getHotMchs(PageUtil.getPage(isRefresh, mPagedInfo), 20, Location.get().searchCity,
                        Location.get().locationLongitudeString, Location.get().locationLatitudeString)
                .execute(object : JsonCallBack<BasicPagedListResult<Merchant>>() {
                    override fun onSuccess(result: BasicPagedListResult<Merchant>) {
                        // Stored before the rows are added, so the next load-more pages on from
                        // this result.
                        mPagedInfo = result.data
                        // A refresh clears the old rows first, while load-more keeps them and
                        // appends.
                        if (isRefresh) {
                            adapter.clear()
                        }
                        adapter.addAll(mPagedInfo!!.data)
                    }

                    // On error only a toast is shown; the rows and mPagedInfo stay as they were.
                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Merchant>>?) {
                        toast(e.message)
                    }

                    // Runs after both success and error, so the dialog and the refresh or
                    // load-more state always end.
                    override fun onFinish() {
                        mLoadDialog.dismiss()
                        findViewById<SmartRefreshLayout>(R.id.mRefreshView).completeRefresh()
                    }
                })
    }

}
