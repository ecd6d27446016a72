/*
 * Detail page for one commodity. It takes a Commodity from the "data" extra, requests the full
 * detail from the API and loads the returned detailUrl into an AgentWeb view. Buying opens
 * NumberDialog, and the chosen number is sent with the current commodity to ConfirmOrderActivity.
 * Because commodity is replaced when the detail arrives, a purchase started after that carries the
 * fetched fields.
 */
package com.norberex.ly.ui.activities.discover

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup

import cn.trinea.android.common.util.ToastUtils

import com.just.library.AgentWeb
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.MallCommodity as Commodity
import com.norberex.ly.ui.dialog.NumberDialog
import com.dalvanix.framework.context.BaseActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_discover_commodity_detail.*

class CommodityDetailActivity : BaseActivity() {

    private lateinit var commodity: Commodity
    private lateinit var mNumberDialog: NumberDialog
    private lateinit var mAgentWeb: AgentWeb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover_commodity_detail)

        // The "data" extra is required; if it is missing or is not a Commodity, the cast throws.
        commodity = intent.getParcelableExtra<Parcelable>("data") as Commodity
        // go(null) sets up the web view without a page; the real URL is loaded only after the
        // detail request succeeds.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebViewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setIndicatorColor(resources.getColor(R.color.general_red_text_and_border))
                .createAgentWeb()
                .ready()
                .go(null)

        mNumberDialog = NumberDialog(this)
        // it is the number chosen in the dialog, sent as "number" along with whichever commodity
        // is current at tap time.
        mNumberDialog.setOnSureClickListener {

            val intent = Intent(applicationContext, ConfirmOrderActivity::class.java)
            intent.putExtra("number", it)
            intent.putExtra("commodity", commodity as Parcelable)
            startActivity(intent)

        }

        mBuyRightNowButton.setOnClickListener {
            onBuyRightNowClick()
        }

        loadCommodityDetail()
    }


    private fun onBuyRightNowClick() {
        mNumberDialog.show() //选择个数
    }


    private fun loadCommodityDetail() {
        val api = RetrofitUtil.createApi(Apis::class.java)
        // Only the id from the passed-in commodity is used to request the detail.
        val call: Observable<BasicResult<Commodity>> = api.getDiscoverCommodityDetail(commodity.id)
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicResult<Commodity>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicResult<Commodity>) {
                        ToastUtils.show(applicationContext, e.message)
                        // Without the detail the page cannot show anything, so it closes after the
                        // toast.
                        finish()
                    }

                    override fun onSuccess(value: BasicResult<Commodity>) {
                        val commodityDetail: Commodity = value.data
                        // The response's id, price and saleCount are overwritten with the
                        // passed-in values, so these three fields always come from the list item.
                        commodityDetail.id = commodity.id
                        commodityDetail.price = commodity.price
                        commodityDetail.saleCount = commodity.saleCount

                        commodity = commodityDetail
                        mAgentWeb.loader.loadUrl(commodityDetail.detailUrl) //详情url 加载商品界面
                    }

                    override fun onComplete() {

                    }
                })
    }

}
