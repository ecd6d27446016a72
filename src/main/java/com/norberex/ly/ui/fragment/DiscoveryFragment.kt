/*
 * Runs a discovery screen with a swipeable pager of commodities, plus the commission details and
 * rebate countdowns for the commodity now centered. onStart calls init, which wires the listeners
 * and calls loadCommodity; when the list arrives, loadUserInfo fetches a CommissionUser for the
 * centered item, and initUserInfo turns it into visible containers, a balance and a rotating
 * notice. Each change of centered item repeats the fetch. The requests share mDisposables, which
 * onStop clears, and sysTime is shared by initUserInfo, the marquee's tick and getResidueTime.
 */
package com.norberex.ly.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AlertDialog
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.CommissionUser
import com.norberex.ly.bean.MallCommodity as Commodity
import com.norberex.ly.bean.User
import com.norberex.ly.ui.activities.BrowserActivity_
import com.norberex.ly.ui.activities.authentication.AuthenticationActivity_
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_
import com.norberex.ly.ui.activities.discover.BuyRecordActivity
import com.norberex.ly.ui.activities.discover.CommodityDetailActivity
import com.norberex.ly.ui.activities.discover.PopularizeQRCodeActivity_
import com.norberex.ly.ui.activities.discover.RecommendEarningsActivity_
import com.norberex.ly.ui.activities.discover.WithdrawActivity_
import com.norberex.ly.ui.adapter.DiscoverMainAdapter
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.context.BasicSupportFragment
import com.zhy.autolayout.utils.AutoUtils

import cn.trinea.android.common.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.fragment_discover.*

/**
 * 发现界面
 */
class DiscoveryFragment : BasicSupportFragment() {

    // colorRed is read here once, after the fragment has resources and before onStart lets
    // getResidueTime draw countdowns with it.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_discover, container, false)
        colorRed = resources.getColor(R.color.general_red_text_and_border)
        return contentView
    }

    // Only onSuccess in loadUserInfo sets this, to the response's data. The recommend button, the
    // marquee and initUserInfo all read it, so until the first success each of them sees null.
    private var mCommissionUser: CommissionUser? = null

    // The pager and the click handlers read commodities from this by
    // mDiscreteScrollView.currentItem.
    private var adapter = DiscoverMainAdapter()

    // doOnSubscribe adds every request's Disposable here, so stopping the fragment can cancel work
    // still in flight.
    private val mDisposables = CompositeDisposable()

    override fun onStop() {
        // clear() disposes the pending requests but keeps the container usable, which the next
        // onStart needs because init loads again.
        mDisposables.clear()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Every start runs init again, so the listeners are set once more and the commodities are
        // reloaded each time the fragment becomes visible.
        init()
    }

    private var colorRed: Int = 0

    // Wires the buttons, the marquee, the pager and the one-time pager scaling, then starts the
    // load chain with loadCommodity.
    fun init() {

        mExplainButton.setOnClickListener { _ ->
            BrowserActivity_.intent(this).url("http://mp.example/s/discovery-explain").start()
        }

        mBuyRecordButton.setOnClickListener { _ ->
            startActivity(Intent(context?.applicationContext, BuyRecordActivity::class.java))
        }

        mRecommendButton.setOnClickListener { _ ->
            var goodsId = ""
            // goodsId stays empty when the adapter has no items or the pager reports a negative
            // position.
            if (adapter.itemCount > 0) {
                if (mDiscreteScrollView.currentItem >= 0) {
                    goodsId = adapter.getItem(mDiscreteScrollView.currentItem).id
                }
            }

            // mCommissionUser is set only after a successful commission request; while it is null,
            // or for states other than 1 and 2, nothing opens.
            if (mCommissionUser?.userState == 1) {
                PopularizeQRCodeActivity_.intent(this).goodId(goodsId).start()
            } else if (mCommissionUser?.userState == 2) {
                RecommendEarningsActivity_.intent(this).goodId(goodsId).start()
            }

        }

        // Checks run in this order: an identity review flag of 1 shows a toast; an empty id card
        // offers authentication; a bound card opens withdrawal for the centered commodity;
        // anything else offers to bind a card. Each branch expects User.get() to be non-null.
        mWithdrawButton.setOnClickListener {
            if (User.get()!!.idVerifyReqFlag == 1) {
                ToastUtils.show(context?.applicationContext, "你的实名认证还在审核中，不能提现!")
            } else {
                if (TextUtils.isEmpty(User.get()!!.idcard)) {
                    activity?.let {
                        AlertDialog.Builder(it).setTitle("提示").setMessage("你还没有实名认证，是否去认证?")
                                .setPositiveButton("去认证") { _, _ ->
                                    AuthenticationActivity_.intent(this).start()
                                }.setNegativeButton("取消", null).show()
                    }

                } else {
                    val user = User.get()!!
                    if (user.isBindingFlag) {
                        WithdrawActivity_.intent(this)
                                .commodityId(adapter.getItem(mDiscreteScrollView.currentItem)!!.id)
                                .start()
                    } else {
                        activity?.let {
                            AlertDialog.Builder(it).setTitle("提示").setMessage("您还没绑定有银行卡，不能提现，是否去绑定?")
                                    .setPositiveButton("去绑定") { _, _ ->
                                        AddOrModifyBankCardActivity_.intent(activity).start()
                                    }.setNegativeButton("取消") { _, _ ->

                            }.show()
                        }

                    }
                }

            }
        }

        // The marquee pulls its lines from mCommissionUser's rebate list, and getCount reports 0
        // while that data is missing.
        mMarqueeView.setFlipperViewCreator(object : MarqueeView.FlipperViewCreator {
            override fun beforeUpdate() {
                // Each marquee update moves sysTime forward by 1000 ms, in step with
                // startUpdate(1000), so countdowns fall without new server time. For example, a
                // server time T becomes T+5000 after five updates, and every remaining time drops
                // by 5 s.
                sysTime += 1000
            }

            override fun createView(position: Int): View {
                val view = View.inflate(context, R.layout.item_marquee_text_view, null)
                val mUrgentNoticeTextView = view.findViewById(R.id.mUrgentNoticeTextView) as TextView
                AutoUtils.autoSize(view)
                mUrgentNoticeTextView.text = getString(position)
                return view
            }

            fun getString(position: Int): CharSequence {
                // A line holds the amount as plain decimal text, a unit label, two wide spaces and
                // the remaining time worked out from the current sysTime.
                val data = mCommissionUser!!.costRebateList[position]
                val amount = data.amount.toPlainString()
                val ssp = SpannableStringBuilder(amount).append("元购物金").append("　　").append(getResidueTime(sysTime, data.accountTime))
                return ssp
            }

            // Views being reused get their text rebuilt, so each tick shows the advanced
            // countdown.
            override fun updateView(position: Int, view: View?) {
                val mUrgentNoticeTextView = view!!.findViewById(R.id.mUrgentNoticeTextView) as TextView
                mUrgentNoticeTextView.text = getString(position)
            }

            override fun getCount(): Int {
                if (mCommissionUser != null && mCommissionUser!!.costRebateList != null) {
                    return mCommissionUser!!.costRebateList.size
                }
                return 0
            }
        })

        // Opens the detail screen for the centered commodity, with the same emptiness and position
        // guards as the recommend button.
        mJoinExpenseMerchantButton.setOnClickListener { _ ->
            if (adapter.itemCount > 0) {
                if (mDiscreteScrollView.currentItem >= 0) {
                    val intent = Intent(context, CommodityDetailActivity::class.java)
                    intent.putExtra("data", adapter.getItem(mDiscreteScrollView.currentItem) as Parcelable?)
                    startActivity(intent)
                }
            }
        }
        mDiscreteScrollView.setAdapter(adapter)

        // Every change of centered item fetches commission data again for that commodity's id.
        mDiscreteScrollView.setOnItemChangedListener { _, _ ->
            loadUserInfo()
        }

        adapter.setOnClickListener { v ->
            val commodity = v!!.tag as Commodity
            val intent = Intent(context, CommodityDetailActivity::class.java)
            intent.putExtra("data", commodity as Parcelable?)
            startActivity(intent)
        }

        // Scales the pager once the bottom container has a real height.
        mBottomContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val mSize = (activity as BaseActivity).screenSize

                // scale the commodity pager to the height left for the bottom container
                val final = mBottomContainer.height.toFloat() / mSize.heightPixels.toFloat() / 0.6041979f
                // A ratio of 0 (before layout) or above 1 leaves the listener attached, so a later
                // layout pass tries again.
                if (final > 1 || final <= 0) return
                // The listener is removed only after a valid ratio, so scaling is applied once for
                // each listener registered.
                mBottomContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)


                mDiscreteScrollView.scaleY = 0.9f * final
                mDiscreteScrollView.scaleX = 0.9f * final
                println(final)
            }

        })

        loadCommodity()
    }

    // Chooses the visible containers, the balance text and the notice state from mCommissionUser,
    // and when it is null shows the not-merchant container.
    private fun initUserInfo() {

        if (mCommissionUser == null) {
            mIsExpenseMerchantContainerView.visibility = View.GONE
            mNotExpenseMerchantContainerView.visibility = View.VISIBLE
            mUrgentNoticeContainerView.visibility = View.GONE
            mMarqueeView.setDown()
        } else {
            // States 1 and 2 show the same balance layout and differ only in the recommend button
            // text.
            if (mCommissionUser!!.userState == 1) {//普通会员
                mIsExpenseMerchantContainerView.visibility = View.VISIBLE
                mNotExpenseMerchantContainerView.visibility = View.GONE
                mWithdrawButton.visibility = View.VISIBLE
                // The balance is rounded half-up to two places, so 12.345 becomes "￥12.35". The
                // span sets only the currency sign, range 0..1, to an absolute size of 60 px.
                val sp = SpannableStringBuilder("￥")
                        .append(mCommissionUser!!.avilableBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                sp.setSpan(AbsoluteSizeSpan(60), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                mEarningsTextView.text = sp
                mRecommendButton.setText(R.string.hint_recommend_expense_merchant)


            } else if (mCommissionUser!!.userState == 2) {//消费商
                mIsExpenseMerchantContainerView.visibility = View.VISIBLE
                mNotExpenseMerchantContainerView.visibility = View.GONE
                mWithdrawButton.visibility = View.VISIBLE
                val sp = SpannableStringBuilder("￥")
                        .append(mCommissionUser!!.avilableBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                sp.setSpan(AbsoluteSizeSpan(60), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                mEarningsTextView.text = sp
                mRecommendButton.setText(R.string.hint_my_recommend)


            } else {
                // For other states, INVISIBLE hides withdraw but keeps its layout space.
                mWithdrawButton.visibility = View.INVISIBLE
                mIsExpenseMerchantContainerView.visibility = View.GONE
                mNotExpenseMerchantContainerView.visibility = View.VISIBLE

            }

            // Countdowns restart from the server's clock each time data arrives.
            sysTime = mCommissionUser!!.sysTime


            // The notice and the marquee run only for a non-null, non-empty rebate list, and
            // setDown stops the marquee otherwise.
            if (mCommissionUser!!.costRebateList == null) {
                mUrgentNoticeContainerView.visibility = View.GONE
                mMarqueeView.setDown()
            } else {
                if (mCommissionUser!!.costRebateList.size <= 0) {
                    mUrgentNoticeContainerView.visibility = View.GONE
                    mMarqueeView.setDown()
                } else {
                    mUrgentNoticeContainerView.visibility = View.VISIBLE
                    mMarqueeView.setUp()
                    mMarqueeView.startUpdate(1000)
                }

            }
        }
    }

    // With an empty adapter this loads commodities first. loadCommodity calls back here only when
    // items exist, so an empty result ends the chain.
    fun loadUserInfo() {
        if (adapter.itemCount == 0) {
            loadCommodity()
            return
        }
        // A request is made only for a logged-in user with a non-empty token; otherwise the views
        // keep their last state.
        if (!(User.get() == null || TextUtils.isEmpty(User.get()!!.token))) {
            val api = RetrofitUtil.createApi(Apis::class.java)
            // The id of the centered commodity is sent, or an empty string when the pager position
            // is negative.
            val call = api.getCommissionUser(if (adapter.itemCount == 0) {
                ""
            } else
                if (mDiscreteScrollView.currentItem >= 0) {
                    adapter.getItem(mDiscreteScrollView.currentItem)!!.id
                } else ""
            )
            // The request runs on the IO scheduler, and the result comes back on the main thread
            // because initUserInfo touches views.
            call.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { mDisposables.add(it) }
                    .subscribe(object : BasicResultHandlerObserver<BasicResult<CommissionUser>>() {
                        // Failures are ignored, so mCommissionUser and the views keep their
                        // earlier values.
                        override fun onFailed(type: Int, e: Throwable, value: BasicResult<CommissionUser>?) {

                        }

                        override fun onSuccess(value: BasicResult<CommissionUser>) {
                            // If the response has no data, initUserInfo takes its null branch and
                            // shows the not-merchant layout.
                            mCommissionUser = value.data
                            initUserInfo()
                        }

                        override fun onComplete() {

                        }
                    })
        }

    }

    private fun loadCommodity() {
        val api = RetrofitUtil.createApi(Apis::class.java)
        // Only the first page of commodities is requested.
        val call = api.getDiscoverCommodity(1)
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : BasicResultHandlerObserver<BasicPagedListResult<Commodity>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicPagedListResult<Commodity>?) {

                    }

                    override fun onSuccess(value: BasicPagedListResult<Commodity>) {
                        val mPagedInfo = value.data
                        val datas = mPagedInfo.data
                        adapter.setData(datas)
                        // Commission data needs a centered commodity, so it is fetched only when
                        // the list is non-empty.
                        if (adapter.itemCount > 0) {
                            loadUserInfo()
                        }
                    }

                    override fun onComplete() {

                    }
                })
    }

    // Holds the countdown clock in milliseconds. It starts at the device time until initUserInfo
    // replaces it with the server's time.
    private var sysTime = System.currentTimeMillis()

    // Works in whole seconds, splitting them into days, hours, minutes and seconds; under one
    // second it returns the arrived text. Example: 93,784,000 ms left gives 93,784 s, which is 1
    // day, 2 h, 3 min, 4 s.
    private fun getResidueTime(mSystemTime: Long, endTime: Long): SpannableStringBuilder {

        var between = (endTime - mSystemTime) / 1000

        if (between < 1) {
            return SpannableStringBuilder("已到账")
        } else {
            val day = between / (24 * 3600)
            val hour = between % (24 * 3600) / 3600
            val minute = between % 3600 / 60
            val second = between % 60

            val ssp = SpannableStringBuilder("还剩")
            var item = SpannableString(day.toString())
            // Only the numbers get colorRed, and the unit labels after them keep the TextView's
            // color.
            item.setSpan(ForegroundColorSpan(colorRed), 0, item.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            ssp.append(item).append("天")
            item = SpannableString(hour.toString())
            item.setSpan(ForegroundColorSpan(colorRed), 0, item.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            ssp.append(item).append("时")
            item = SpannableString(minute.toString())
            item.setSpan(ForegroundColorSpan(colorRed), 0, item.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            ssp.append(item).append("分")
            item = SpannableString(second.toString())
            item.setSpan(ForegroundColorSpan(colorRed), 0, item.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            ssp.append(item).append("秒后到账")
            return ssp
        }
    }


}
