/*
 * Shows a carousel of commodities and, for the one in view, the user's commission state, balance
 * and a countdown ticker of pending rebates. The flow runs loadCommodity to fill the adapter, then
 * loadUserInfo to fetch the CommissionUser for the centred item, then initUserInfo to update the
 * views. Scrolling the carousel or resuming the screen repeats loadUserInfo. The shared sysTime
 * clock is set from the server response and advanced by the ticker, so the countdown text is
 * computed from it rather than from the device clock.
 */
package com.norberex.ly.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.CommissionUser
import com.norberex.ly.bean.MallCommodity as Commodity
import com.norberex.ly.bean.User
import com.norberex.ly.ui.activities.authentication.AuthenticationActivity_
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_
import com.norberex.ly.ui.activities.discover.BuyRecordActivity
import com.norberex.ly.ui.activities.discover.CommodityDetailActivity
import com.norberex.ly.ui.activities.discover.PopularizeQRCodeActivity_
import com.norberex.ly.ui.activities.discover.RecommendEarningsActivity_
import com.norberex.ly.ui.activities.discover.WithdrawActivity_
import com.norberex.ly.ui.adapter.DiscoverMainAdapter
import com.norberex.ly.ui.fragment.MarqueeView
import com.dalvanix.framework.context.BaseActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.zhy.autolayout.utils.AutoUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.fragment_discover.*

class ExpenseStoreFactoryActivity : BaseActivity() {

	// Null until the first getCommissionUser call succeeds; the recommend button does nothing
	// while it is null.
	private var mCommissionUser: CommissionUser? = null

	// Resolved once in onCreate so getResidueTime can colour the countdown digits without a
	// resource lookup on every tick.
	private var colorRed: Int = 0

	// Holds the commodities shown in mDiscreteScrollView. Its itemCount tells loadUserInfo whether
	// the commodity list must be loaded first.
	private var adapter = DiscoverMainAdapter()
	// Reference time in milliseconds for the rebate countdowns. It starts at the device clock, is
	// replaced by the server's sysTime in initUserInfo, and gains 1000 ms before each ticker
	// update.
	private var sysTime = System.currentTimeMillis()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fragment_discover)
		colorRed = resources.getColor(R.color.general_red_text_and_border)
		init()
	}

	fun init() {
		mExplainButton.setOnClickListener { BrowserActivity_.intent(this@ExpenseStoreFactoryActivity).url("http://mp.weixin.qq.com/s/GJFsbLGA2l5WX3SaWcPQuQ").start() }
		mBuyRecordButton.setOnClickListener {
			val intent = Intent(applicationContext, BuyRecordActivity::class.java)
			startActivity(intent)
		}

		// Sends the centred commodity's id, or an empty string when the carousel has no item. The
		// userState value picks the target screen: 1 opens the QR-code screen and 2 opens the
		// earnings screen. Any other state does nothing.
		mRecommendButton.setOnClickListener {
			var goodsId = ""
			if (adapter.itemCount > 0) {
				if (mDiscreteScrollView.currentItem >= 0) {
					goodsId = adapter.getItem(mDiscreteScrollView.currentItem).id
				}
			}
			if (mCommissionUser?.userState == 1) {
				PopularizeQRCodeActivity_.intent(this)
						.goodId(goodsId)
						.start()
			} else if (mCommissionUser?.userState == 2) {
				RecommendEarningsActivity_.intent(this)
						.goodId(goodsId)
						.start()
			}
		}

		// Checks run in a fixed order. A pending identity review blocks withdrawal first. An empty
		// id card then offers authentication, and a bound card opens withdrawal for the centred
		// commodity. Otherwise the user is asked to bind a bank card.
		mWithdrawButton.setOnClickListener {
			if (User.get().idVerifyReqFlag == 1) {
				ToastUtils.show(applicationContext, "你的实名认证还在审核中，不能提现!")
			} else if (TextUtils.isEmpty(User.get().idcard)) {
				AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("你还没有实名认证，是否去认证?")
						.setPositiveButton("去认证") { _, _ ->
							AuthenticationActivity_.intent(this).start()
						}
						.setNegativeButton("取消", null)
						.show()
			} else if (User.get().isBindingFlag) {
				WithdrawActivity_.intent(this)
						.commodityId(adapter.getItem(mDiscreteScrollView.currentItem).id)
						.start()
			} else {
				AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您还没绑定有银行卡，不能提现，是否去绑定?")
						.setPositiveButton("去绑定") { _, _ ->
							AddOrModifyBankCardActivity_.intent(this).start()
						}
						.setNegativeButton("取消") { _, _ -> }
						.show()
			}
		}

		// Supplies the rows of the ticker, one per entry in costRebateList. createView builds a
		// row and updateView rewrites an existing one, and both use the same text builder.
		mMarqueeView.setFlipperViewCreator(object : MarqueeView.FlipperViewCreator {
			override fun createView(position: Int): View {
				val view = View.inflate(applicationContext, R.layout.item_marquee_text_view, null)
				val urgentNoticeTextView = view.findViewById<TextView>(R.id.mUrgentNoticeTextView)
				AutoUtils.autoSize(view)
				urgentNoticeTextView.text = getString(position)
				return view
			}

			override fun getCount(): Int {
				// Returns 0 when there is no user or no rebate list, so the ticker has nothing to
				// show.
				return if (mCommissionUser?.costRebateList != null) {
					mCommissionUser!!.costRebateList!!.size
				} else 0
			}

			override fun updateView(position: Int, nextView: View?) {
				val tv = nextView!!.findViewById<TextView>(R.id.mUrgentNoticeTextView)
				tv.text = getString(position)
			}

			override fun beforeUpdate() {
				// Moves the shared clock forward one second before the rows are redrawn. This
				// matches the 1000 passed to startUpdate, so every visible countdown drops by one
				// second per update.
				sysTime += 1000
			}


			// Builds the row text as the rebate amount in plain notation, a fixed suffix, wide
			// spaces, then the countdown from getResidueTime against the current sysTime.
			fun getString(position: Int): CharSequence {

				val costRebateVo = mCommissionUser!!.costRebateList!![position]

				val ssp = SpannableStringBuilder(costRebateVo.amount!!.toPlainString())
				ssp.append("元购物金")
				ssp.append("　　")
				ssp.append(getResidueTime(sysTime, costRebateVo.accountTime!!))
				return ssp
			}
		})

		mJoinExpenseMerchantButton.setOnClickListener {
			// Opens the detail screen only when the adapter has items and the carousel reports a
			// valid current position.
			if (adapter.itemCount > 0) {
				if (mDiscreteScrollView.currentItem >= 0) {
					val intent = Intent(applicationContext, CommodityDetailActivity::class.java)
					intent.putExtra("data", adapter.getItem(mDiscreteScrollView.currentItem) as android.os.Parcelable)
					startActivity(intent)
				}
			}
		}

		mDiscreteScrollView.setAdapter(adapter)
		mDiscreteScrollView.setOnItemChangedListener(object: DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
			override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder, position: Int) {
				// Each time a different commodity is centred, the commission data is fetched
				// again, because getCommissionUser is keyed by that commodity's id.
				loadUserInfo()
			}
		})
		// The cast expects the adapter to store a Commodity in each clicked view's tag. Any other
		// tag throws a ClassCastException.
		adapter.setOnClickListener { view ->
			val commodity = view.tag as Commodity
			val intent = Intent(applicationContext, CommodityDetailActivity::class.java)
			intent.putExtra("data", commodity as android.os.Parcelable)
			startActivity(intent)
		}

		// Once the bottom container has a valid height, scale the carousel to its share of the screen
		mBottomContainer.viewTreeObserver
				.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
					override fun onGlobalLayout() {
						// Gives the bottom container's share of the screen height, divided by a
						// fixed constant. Before layout the height is 0, so the result is 0.
						val percentage = mBottomContainer.height.toFloat() / screenSize.heightPixels / 0.6041979f
						// Values outside (0, 1] return early and leave the listener registered, so
						// the check runs again on the next layout pass.
						if (percentage > 1 || percentage <= 0) {
							return
						}
						// The listener is removed only after a usable ratio, so the scaling is
						// applied once.
						mBottomContainer.viewTreeObserver
								.removeOnGlobalLayoutListener(this)

						// Example: a ratio of 0.5 scales the carousel to 0.45 on both axes, so it
						// shrinks evenly.
						mDiscreteScrollView.scaleY = 0.9f * percentage
						mDiscreteScrollView.scaleX = 0.9f * percentage

						println(percentage)
					}
				})

		loadCommodity()
	}

	// Sets which containers are visible and whether the ticker runs, based on mCommissionUser. A
	// null user shows the non-merchant view and stops the ticker.
	private fun initUserInfo() {
		if (mCommissionUser == null) {
			mIsExpenseMerchantContainerView.visibility = View.GONE
			mNotExpenseMerchantContainerView.visibility = View.VISIBLE
			mUrgentNoticeContainerView.visibility = View.GONE
			mMarqueeView.setDown()
		} else {
			// States 1 and 2 share the balance display and differ only in the recommend button
			// label. Every other state hides the withdraw button but keeps its space, since it is
			// set to INVISIBLE.
			if (mCommissionUser!!.userState == 1) {
				mIsExpenseMerchantContainerView.visibility = View.VISIBLE
				mNotExpenseMerchantContainerView.visibility = View.GONE
				mWithdrawButton.visibility = View.VISIBLE

				val ssb = SpannableStringBuilder("￥")
				// Rounds the balance to two decimals half-up, so 12.345 is shown as 12.35, after
				// the currency sign.
				ssb.append(mCommissionUser!!.avilableBalance!!.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
				// The span covers only index 0, the currency sign, and sets it to 60 px.
				ssb.setSpan(AbsoluteSizeSpan(60), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
				mEarningsTextView.text = ssb

				mRecommendButton.setText(R.string.hint_recommend_expense_merchant)
			} else if (mCommissionUser!!.userState == 2) {
				mIsExpenseMerchantContainerView.visibility = View.VISIBLE
				mNotExpenseMerchantContainerView.visibility = View.GONE
				mWithdrawButton.visibility = View.VISIBLE

				val ssb = SpannableStringBuilder("￥")
				ssb.append(mCommissionUser!!.avilableBalance!!.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
				ssb.setSpan(AbsoluteSizeSpan(60), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
				mEarningsTextView.text = ssb

				mRecommendButton.setText(R.string.hint_my_recommend)
			} else {
				mWithdrawButton.visibility = View.INVISIBLE
				mIsExpenseMerchantContainerView.visibility = View.GONE
				mNotExpenseMerchantContainerView.visibility = View.VISIBLE
			}
			// Resyncs the countdown clock to the server time on every response. This discards the
			// seconds the ticker added since the last response.
			sysTime = mCommissionUser!!.sysTime!!
			// The ticker starts only for a non-empty list. A null or empty list hides the notice
			// row and stops the ticker.
			if (mCommissionUser!!.costRebateList == null) {
				mUrgentNoticeContainerView.visibility = View.GONE
				mMarqueeView.setDown()
			} else if (mCommissionUser!!.costRebateList!!.size > 0) {
				mUrgentNoticeContainerView.visibility = View.VISIBLE
				mMarqueeView.setUp()
				mMarqueeView.startUpdate(1000)
			} else {
				mUrgentNoticeContainerView.visibility = View.GONE
				mMarqueeView.setDown()
			}
		}
	}

	fun loadUserInfo() {
		// With no commodities yet there is no id to send, so the commodity list is loaded first.
		// Its success handler calls back into this method.
		if(adapter.itemCount == 0) {
			loadCommodity()
		} else {
			// The request is skipped when there is no user or the token is empty, so
			// mCommissionUser stays unchanged.
			if (User.get() != null && !TextUtils.isEmpty(User.get().token)) {
				val userApi = RetrofitUtil.createApi<Apis>(Apis::class.java)

				// Falls back to an empty id when the carousel reports no valid position.
				val goodId =
						if(adapter.itemCount != 0){
							if (mDiscreteScrollView.currentItem >= 0) {
								adapter.getItem(mDiscreteScrollView.currentItem).id
							} else {
								""
							}
						} else {
							""
						}

				val call = userApi.getCommissionUser(goodId)
				call.subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(object : BasicResultHandlerObserver<BasicResult<CommissionUser>>() {
							override fun onSuccess(value: BasicResult<CommissionUser>) {
								// value.data may be null, and initUserInfo then shows the
								// non-merchant state.
								mCommissionUser = value.data

								initUserInfo()
							}

							override fun onFailed(type: Int, e: Throwable, value: BasicResult<CommissionUser>?) {
							}

							override fun onComplete() {
							}
						})
			}
		}
	}

	private fun loadCommodity() {
		val api = RetrofitUtil.createApi<Apis>(Apis::class.java)
		// Requests page 1 only. Items beyond the first page never reach the adapter.
		val call = api.getDiscoverCommodity(1)
		call.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(object : BasicResultHandlerObserver<BasicPagedListResult<Commodity>>() {
					override fun onSuccess(value: BasicPagedListResult<Commodity>) {
						val pagedInfo = value.data
						val commodities = pagedInfo!!.data

						// Replaces the adapter's data, then fetches commission data for whichever
						// item is now centred.
						this@ExpenseStoreFactoryActivity.adapter.setData(commodities)

						if (this@ExpenseStoreFactoryActivity.adapter.itemCount > 0) {
							loadUserInfo()
						}
					}

					override fun onFailed(type: Int, e: Throwable, value: BasicPagedListResult<Commodity>?) {

					}

					override fun onComplete() {

					}
				})
	}

	// Converts the millisecond gap to whole seconds with truncation. Example: endTime − sysTime =
	// 90,061,000 ms gives 90,061 s, which is 1 day, 1 hour, 1 minute and 1 second.
	private fun getResidueTime(mSystemTime: Long, endTime: Long): SpannableStringBuilder {
		val residueTime = (endTime - mSystemTime) / 1000
		// Any gap under one second, including a negative one after the end time passes, shows the
		// arrived text instead of a countdown.
		if (residueTime < 1) {
			return SpannableStringBuilder("已到账")
		} else {
			// Each unit is isolated by modulo of the next larger unit, so the parts never overflow
			// their range. Each number is then coloured red and followed by its unit label.
			val day = residueTime / (60 * 60 * 24)
			val hour = residueTime % (60 * 60 * 24) / 3600
			val minute = residueTime % 3600 / 60
			val second = residueTime % 60
			val ssb = SpannableStringBuilder("还剩")
			val tv = SpannableString(day.toString() + "")
			tv.setSpan(ForegroundColorSpan(colorRed), 0, tv.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			ssb.append(tv).append("天")
			val tv1 = SpannableString(hour.toString() + "")
			tv1.setSpan(ForegroundColorSpan(colorRed), 0, tv1.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			ssb.append(tv1).append("时")
			val tv2 = SpannableString(minute.toString() + "")
			tv2.setSpan(ForegroundColorSpan(colorRed), 0, tv2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			ssb.append(tv2).append("分")
			val tv3 = SpannableString(second.toString() + "")
			tv3.setSpan(ForegroundColorSpan(colorRed), 0, tv3.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			ssb.append(tv3).append("秒后到账")
			return ssb
		}
	}

	override fun onResume() {
		super.onResume()
		// Refreshes the commission state whenever the screen returns, for example after the
		// withdraw or authentication screens. If the list is still empty, this reloads the
		// commodities.
		loadUserInfo()
	}
}
