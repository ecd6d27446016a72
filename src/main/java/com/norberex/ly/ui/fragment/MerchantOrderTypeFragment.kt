/*
 * Shows one pageable list of merchant orders filtered by a type code, as one tab of the merchant
 * order screen. create stores the type and the shared LoadDialog. init attaches a list adapter.
 * loadData asks MerchantService for a page of orders of that type and merges the result into the
 * adapter. The adapter draws each order with a colour and label chosen by its state code, plus a
 * shopping-voucher hint chosen by its channel. After each request the condition layout is set to
 * Empty, BadNetwork or Init, depending on the outcome and on whether any rows are shown.
 */
package com.norberex.ly.ui.fragment

import android.view.View
import android.widget.TextView

import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.bean.MerchantOrder
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.toast
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.extension.setTextColorRes
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils

class MerchantOrderTypeFragment : BasicRefreshListFragment() {

    companion object {

        /**
         * Use this factory rather than the constructor, so that mLoadDialog is set before the
         * finish callback in loadData calls dismiss on it.
         */
        fun create(type: Int = MerchantOrderFragment.Type_All, loadDialog: LoadDialog): MerchantOrderTypeFragment {
            val merchantOrderTypeFragment = MerchantOrderTypeFragment()
            merchantOrderTypeFragment.type = type
            merchantOrderTypeFragment.mLoadDialog = loadDialog
            return merchantOrderTypeFragment
        }

    }

    /**
     * Sent as the filter argument of getMerchantOrders. It keeps the Type_All default unless
     * create is given another value.
     */
    private var type: Int = MerchantOrderFragment.Type_All

    /**
     * A single adapter per fragment, shared by init, which attaches it, and loadData, which clears
     * and fills it.
     */
    private val adapter = object : BasicListAdapter<MerchantOrder>(R.layout.item_merchant_order) {

        override fun bindData(viewHolder: ViewHolder, position: Int, data: MerchantOrder) {
            val mColorIndicatorImageView = viewHolder.get<View>(R.id.mColorIndicatorImageView)
            val mMerchantNameTextView = viewHolder.get<TextView>(R.id.mMerchantNameTextView)
            val mRecordDateTextView = viewHolder.get<TextView>(R.id.mRecordDateTextView)
            val mPayStateDescTextView = viewHolder.get<TextView>(R.id.mPayStateDescTextView)
            val mMoneyTextView = viewHolder.get<TextView>(R.id.mMoneyTextView)
            val mMoneyHintTextView = viewHolder.get<TextView>(R.id.mMoneyHintTextView)

            // State 1 gives paid with a yellow mark and orange text, 2 gives accumulated in red, 3
            // gives freeze in blue, and any other value gives the "other" label in blue. Every
            // branch sets the same five properties.
            when (data.state.toInt()) {
                1 -> {
                    mPayStateDescTextView.setText(R.string.paid)
                    mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_yellow)
                    mPayStateDescTextView.setTextColorRes(R.color.orange_ff8335)
                    mMoneyTextView.setTextColorRes(R.color.orange_ff8335)
                    mMoneyHintTextView.setTextColorRes(R.color.orange_ff8335)
                }
                2 -> {
                    mPayStateDescTextView.setText(R.string.accumulated)
                    mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_red)
                    mPayStateDescTextView.setTextColorRes(R.color.general_red_text_and_border)
                    mMoneyTextView.setTextColorRes(R.color.general_red_text_and_border)
                    mMoneyHintTextView.setTextColorRes(R.color.general_red_text_and_border)
                }
                3 -> {
                    mPayStateDescTextView.setText(R.string.freeze)
                    mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_blue)
                    mPayStateDescTextView.setTextColorRes(R.color.general_blue_text_2586d5)
                    mMoneyTextView.setTextColorRes(R.color.general_blue_text_2586d5)
                    mMoneyHintTextView.setTextColorRes(R.color.general_blue_text_2586d5)
                }
                else -> {
                    mPayStateDescTextView.setText(R.string.other)
                    mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_blue)
                    mPayStateDescTextView.setTextColorRes(R.color.general_blue_text_2586d5)
                    mMoneyTextView.setTextColorRes(R.color.general_blue_text_2586d5)
                    mMoneyHintTextView.setTextColorRes(R.color.general_blue_text_2586d5)
                }
            }

            mMerchantNameTextView.text = data.mchName
            mRecordDateTextView.text = data.tranTime
            // The amount is shown with two decimals, e.g. 12.5 becomes "￥12.50".
            mMoneyTextView.text = "￥%.2f".format(data.totalAmount)

            // 显示购物券提示
            when (data.channel.toInt()) {
                // Channel 1 never shows a hint. Other channels show one only when consumeAmount is
                // nonzero, e.g. 3.0 gives "(含购物券3.00)". Each path writes the text, so no earlier
                // hint remains.
                1 -> {
                    mMoneyHintTextView.text = ""
                }
                else -> {
                    // This is an exact float comparison, so only a value of exactly 0.0f hides the
                    // hint.
                    if (data.consumeAmount == 0.0f) {
                        mMoneyHintTextView.text = ""
                    } else {
                        mMoneyHintTextView.text = "(含购物券%.2f)".format(data.consumeAmount)
                    }
                }
            }
        }

        override fun onViewCreated(view: View?) {
            // Runs AutoUtils sizing on each newly created row view.
            AutoUtils.autoSize(view)
        }
    }

    override fun init() {
        super.init()
        mListView.setPadding(0, 0, 0, 0)
        mListView.adapter = adapter
    }

    override fun loadData(refresh: Boolean) {
        // The page number comes from PageUtil, using the refresh flag and the paging info kept
        // from the last successful response.
        OKGoClient.create(MerchantService::class.java)
                .getMerchantOrders(PageUtil.getPage(refresh, mPageInfo), type)
                .execute(object : JsonCallBack<BasicPagedListResult<MerchantOrder>>() {

                    override fun onFinish() {
                        // Runs on request finish, closing the shared load dialog and ending the
                        // pull-to-refresh indicator.
                        mLoadDialog.dismiss()
                        mRefreshView.refreshComplete()
                    }

                    override fun onSuccess(result: BasicPagedListResult<MerchantOrder>) {
                        // A refresh clears the list first, so the new page replaces the old rows;
                        // a load-more appends to them.
                        if (refresh) {
                            adapter.clear()
                        }
                        // mPageInfo now holds this response's paging info, which the next loadData
                        // call passes to PageUtil. If it is null, no rows are added.
                        mPageInfo = result.data
                        if (mPageInfo != null) {
                            adapter.addAll(mPageInfo.data as List<MerchantOrder>)
                        }
                        // Empty is chosen only when no rows are shown after the merge, including
                        // rows kept from earlier pages.
                        if (adapter.isEmpty) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                        }
                    }

                    // Inside this callback, type is the error parameter and shadows the fragment's
                    // filter field.
                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<MerchantOrder>>) {
                        toast(e.message)
                        // BadNetwork is shown only when there is nothing to display. Otherwise the
                        // existing rows stay visible under Init, and the error appears only as a
                        // toast.
                        if (adapter.isEmpty) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.BadNetwork)
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                        }
                    }

                })
    }

}
