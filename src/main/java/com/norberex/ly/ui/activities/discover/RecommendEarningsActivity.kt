/*
 * Shows a paged list of earnings records for one good, with two totals above it. The records are
 * fetched through a Retrofit call run on RxJava schedulers, and a pull-to-refresh frame drives the
 * loads. init builds the list, shows the load dialog and asks for the first page. loadData
 * replaces or appends rows and stores the returned page info and server time. sysTime is shared by
 * the adapter and a one-second handler loop: the loop advances it and redraws the list, so each
 * pending row's countdown moves forward between loads.
 */
package com.norberex.ly.ui.activities.discover

import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.DiscoverRecommendEarnings
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.context.BaseActivity
import com.zhy.autolayout.utils.AutoUtils

import `in`.srain.cube.views.ptr.PtrDefaultHandler2
import `in`.srain.cube.views.ptr.PtrFrameLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_discover_recommend_earnings.*

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra

@EActivity(R.layout.activity_discover_recommend_earnings)
open class RecommendEarningsActivity : BaseActivity() {

    /**
     * Passed in through the launching intent and used only when the right-hand action opens the QR
     * code screen.
     */
    @Extra
    lateinit var goodId: String

    /**
     * Page info from the last successful load, null until then; it is handed to PageUtil.getPage
     * together with the refresh flag so the next load can choose its page.
     */
    private var mPageInfo: BasicPagedListResult.ListWrapper<*>? = null
    private lateinit var mLoadDialog: LoadDialog

    /**
     * Colour for the numbers in countdowns, zero until init reads it; rows are only drawn after a
     * load that init starts, so it is set by then.
     */
    private var colorRed: Int = 0
    private val handler = Handler()
    /**
     * Reference clock for countdowns in milliseconds: it starts at device time, is replaced by the
     * server's time on each successful load and gains 1000 on each tick.
     */
    private var sysTime = System.currentTimeMillis()

    /**
     * A row's indicator, colours and date text depend on type and state: type 1 with state 0 is
     * blue with a live countdown, type 1 with state 1 is orange with the booked time, and type 2
     * is red with the booked time. Any other pair sets none of these views.
     */
    val adapter = object : BasicAdapter<DiscoverRecommendEarnings.CommissionProfitVo>() {
        override fun buildView(position: Int, convertView: View?, parent: ViewGroup, data: DiscoverRecommendEarnings.CommissionProfitVo): View {

            // A recycled row is reused as it is; only a freshly inflated row is scaled by
            // AutoUtils.
            val view = convertView ?: inflater(parent, R.layout.item_discover_earnings_record).apply {
                AutoUtils.autoSize(this)
            }

            val mColorIndicatorImageView = getViewFromViewHolder<View>(view, R.id.mColorIndicatorImageView)
            val mPhoneNumberTextView = getViewFromViewHolder<TextView>(view, R.id.mPhoneNumberTextView)

            // Phone and purchase count joined by an asterisk, so a buyNum of 3 shows the phone
            // followed by *3.
            mPhoneNumberTextView.text = "${data.phone}*${data.buyNum}"

            val mRecordDateTextView = getViewFromViewHolder<TextView>(view, R.id.mRecordDateTextView)
            val mEarningsDescTextView = getViewFromViewHolder<TextView>(view, R.id.mEarningsDescTextView)
            val mEarningsMoneyTextView = getViewFromViewHolder<TextView>(view, R.id.mEarningsMoneyTextView)

            // toPlainString keeps the amount out of exponent notation, so a value of 1E+2 shows as
            // 100.
            mEarningsMoneyTextView.text = "￥" + data.amount.toPlainString()

            val context = parent.context
            val res = context.resources

            when(data.type) {
                1 -> {
                    when(data.state) {
                        0 -> {
                            mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_blue)
                            mEarningsDescTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5))
                            mEarningsMoneyTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5))
                            mEarningsDescTextView.text = "激活返本"
                            // This is the only text built from sysTime, so the once-a-second
                            // notifyDataSetChanged makes just these rows count down.
                            mRecordDateTextView.text = getResidueTime(sysTime, data.accountTimeTamp)
                        }
                        1 -> {
                            mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_yellow)
                            mEarningsDescTextView.setTextColor(res.getColor(R.color.orange_ff8335))
                            mEarningsMoneyTextView.setTextColor(res.getColor(R.color.orange_ff8335))
                            mEarningsDescTextView.text = "返本到账"
                            mRecordDateTextView.text = data.accountTime
                        }
                        else -> Unit
                    }
                }
                2 -> {
                    mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_red)
                    mEarningsDescTextView.setTextColor(res.getColor(R.color.general_red_text_and_border))
                    mEarningsMoneyTextView.setTextColor(res.getColor(R.color.general_red_text_and_border))
                    mEarningsDescTextView.text = "推荐收益"
                    mRecordDateTextView.text = data.accountTime
                }
                else -> Unit
            }

            return view ?: throw NullPointerException()
        }
    }

    @AfterViews
    fun init() {
        mLoadDialog = LoadDialog(this, false)
        colorRed = resources.getColor(R.color.general_red_text_and_border)

        // An empty header 40 scaled units tall adds space above the first row.
        val headerView = View(applicationContext)
        headerView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(40))
        mListView.addHeaderView(headerView)
        mListView.adapter = adapter
        mListView.dividerHeight = AutoUtils.getPercentHeightSize(14)
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this)
        mRefreshView.isEnabledNextPtrAtOnce = true
        mRefreshView.disableWhenHorizontalMove(true)
        mRefreshView.setPtrHandler(object : PtrDefaultHandler2() {
            // Both checks are given mListView instead of the content view they receive, so pull
            // decisions follow the list's own scroll position.
            override fun checkCanDoLoadMore(frame: PtrFrameLayout, content: View, footer: View): Boolean {
                return super.checkCanDoLoadMore(frame, mListView, footer)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return super.checkCanDoRefresh(frame, mListView, header)
            }

            // Pulling down reloads with refresh true, and pulling up in onLoadMoreBegin asks for
            // more with false.
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadData(true)
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout) {
                loadData(false)
            }
        })

        // Only this first load and the retry click show the blocking dialog; onComplete dismisses
        // it.
        mLoadDialog.show()
        loadData(true)

        // Ticks the local clock every second so the countdowns in the list stay current
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Adds exactly one second instead of reading the device clock, so countdowns stay
                // relative to the last server time received.
                sysTime += 1000

                adapter.notifyDataSetChanged()

                // The loop reposts itself until the activity is destroyed, and then stops after
                // that tick.
                if (!isActivityDestroyed) {
                    handler.postDelayed(this, 1000)
                }
            }
        }, 1000)
    }

    private fun loadData(refresh: Boolean) {
        // Each load builds a new API and call; the request runs on the io scheduler and callbacks
        // arrive on the main thread, where views and the adapter are touched.
        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.getDiscoverRecommandEarnings(PageUtil.getPage(refresh, mPageInfo))
        call.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasicResultHandlerObserver<BasicResult<DiscoverRecommendEarnings>>() {
                override fun onFailed(type: Int, e: Throwable, value: BasicResult<DiscoverRecommendEarnings>) {
                    ToastUtils.show(applicationContext, e.message)

                    // With no rows, the error goes to the condition layout; with earlier rows,
                    // those stay visible and only the toast reports the failure.
                    if (adapter.isEmpty) {
                        mConditionLayout.setConditionByThrowable(e)
                    } else {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                    }
                }

                override fun onSuccess(value: BasicResult<DiscoverRecommendEarnings>) {
                    val data = value.data
                    // Only a refresh clears the old rows and rewrites both totals, while a
                    // load-more appends to the rows already there.
                    if (refresh) {
                        adapter.clear()

                        mActivatedBackPrincipalTextView.text = "￥" + data.totalCostRebateAmount.toPlainString()
                        mTotalRecommendEarningsTextView.text = "￥" + data.totalRecommendRebateAmount.toPlainString()
                    }
                    // Taking the server's time here discards whatever the one-second ticks have
                    // added since the last load.
                    sysTime = data.sysTime
                    mPageInfo = data.list
                    // The wrapper is typed with a star, so the cast is needed to add rows; the
                    // page's items must be CommissionProfitVo.
                    val datas = mPageInfo!!.data
                    @Suppress("UNCHECKED_CAST")
                    adapter.addAll(datas as MutableList<DiscoverRecommendEarnings.CommissionProfitVo>)

                    // Emptiness is checked after adding, so an empty load-more page keeps the
                    // earlier rows and the Init state.
                    if (adapter.isEmpty) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
                    } else {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                    }
                }

                override fun onComplete() {
                    // Ends both the dialog and the pull-to-refresh animation, whichever one
                    // started the load.
                    mLoadDialog.dismiss()
                    mRefreshView.refreshComplete()
                }
            })
    }

    /**
     * Opens the QR code screen for the same good through the generated intent builder.
     */
    override fun onRightClick(v: View) {
        PopularizeQRCodeActivity_.intent(this@RecommendEarningsActivity)
                .goodId(goodId)
                .start()
    }

    @Click(R.id.mConditionLayout)
    internal fun onConditionLayoutClick() {
        mLoadDialog.show()
        loadData(true)
    }

    /**
     * Splits the seconds between mSystemTime and endTime, both in milliseconds, into days, hours,
     * minutes and seconds, and colours each number with colorRed. Integer division drops the part
     * under one second, and anything below one second, including a time already past, gives the
     * arrival text instead.
     */
    private fun getResidueTime(mSystemTime: Long, endTime: Long): SpannableStringBuilder {
        val residueTime = (endTime - mSystemTime) / 1000
        val ssb: SpannableStringBuilder

        if (residueTime < 1) {
            ssb = SpannableStringBuilder("已到账")
        } else {
            // For example, an endTime 90,061,000 ms after mSystemTime gives 90061 s, which is
            // 86400 + 3600 + 60 + 1, so each of the four parts is 1.
            val day = residueTime / 86400
            val hour = residueTime % 86400 / 3600
            val minute = residueTime % 86400 % 3600 / 60
            val second = residueTime % 86400 % 3600 % 60

            ssb = SpannableStringBuilder("还剩")
            var time = SpannableString(day.toString())
            // With SPAN_INCLUSIVE_EXCLUSIVE the span's end does not grow, so the unit text
            // appended after the number keeps the default colour.
            time.setSpan(ForegroundColorSpan(colorRed), 0, time.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.append(time)
            ssb.append("天")
            time = SpannableString(hour.toString())
            time.setSpan(ForegroundColorSpan(colorRed), 0, time.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.append(time)
            ssb.append("时")
            time = SpannableString(minute.toString())
            time.setSpan(ForegroundColorSpan(colorRed), 0, time.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.append(time)
            ssb.append("分")
            time = SpannableString(second.toString())
            time.setSpan(ForegroundColorSpan(colorRed), 0, time.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.append(time)
            ssb.append("秒后到账")
        }
        return ssb
    }
}
