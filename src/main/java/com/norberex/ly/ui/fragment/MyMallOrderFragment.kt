/*
 * Shows one category of the user's mall orders in a pull-to-refresh list, choosing the adapter and
 * its button actions from `type` when init runs. Every resume reloads the first page from
 * MallService, and the paging info from the previous response decides which page is loaded next.
 * Cancel and confirm-receipt ask for confirmation, call the service and then remove the order from
 * the adapter. Confirm-receipt also posts UpdateOrder on EventBus, which makes complete-type
 * instances reload. The fragment registers with EventBus in init and unregisters in onDestroy, and
 * `type` must be set, as create does, before init reads it.
 */
package com.norberex.ly.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.widget.AdapterView
import com.google.gson.Gson
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.Order
import com.norberex.ly.bus.EventKeys
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.store.ConfirmOrderActivity
import com.norberex.ly.ui.activities.store.LogisticsActivity
import com.norberex.ly.ui.activities.store.MyOrderActivity
import com.norberex.ly.ui.activities.store.OrderDetailActivity
import com.norberex.ly.ui.adapter.CompleteOrderAdapter
import com.norberex.ly.ui.adapter.WaitForPayOrderAdapter
import com.norberex.ly.ui.adapter.WaitForReceivingOrderAdapter
import com.norberex.ly.ui.adapter.WaitForSendOutOrderAdapter
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.Event
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.okgogo.OKGoClient
import de.greenrobot.event.EventBus
import java.math.BigDecimal
import java.util.LinkedList

/**
 * 我的商品订单
 */
class MyMallOrderFragment : BasicRefreshListFragment() {
    /**
     * Assigned only in init, to one of four adapter classes chosen by type, so the list and
     * callback code below must not run before init.
     */
    private lateinit var adapter: BasicAdapter<Order>
    /**
     * Paging data from the last successful response, which PageUtil.getPage uses to pick the page
     * to request; it is null before the first load.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Order>? = null
    /**
     * Any value other than the three waiting types falls through to the completed-order adapter in
     * init.
     */
    var type = MyOrderActivity.TYPE_COMPLETE

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    override fun init() {
        super.init()
        EventBus.getDefault().register(this)

        // Each branch uses a local val that shadows the field, so the type-specific listener
        // setters can be called before the field is used through its general BasicAdapter type.
        if (type == MyOrderActivity.TYPE_WAIT_FOR_PAY) {
            val adapter = WaitForPayOrderAdapter()
            this.adapter = adapter
            adapter.setOnCancelOrderClickListener {
                // The clicked view's tag is expected to hold its row's Order; the cast throws if
                // the adapter set anything else.
                val order = it.tag as Order
                cancelOrder(order)
            }
        } else if (type == MyOrderActivity.TYPE_WAIT_FOR_SEND_OUT) {
            val adapter = WaitForSendOutOrderAdapter()
            this.adapter = adapter

            // The remind action does not depend on which order's button was pressed.
            adapter.setOnRemindClickListener {
                remindSendOut()
            }
        } else if (type == MyOrderActivity.TYPE_WAIT_FOR_RECEIVING) {
            val adapter = WaitForReceivingOrderAdapter()
            this.adapter = adapter

            adapter.setOnConfirmReceiptClickListener {
                val order = it.tag as Order
                confirmReceipt(order)
            }

            adapter.setOnViewlogisticsClickListener {
                val order = it.tag as Order

                //查看物流
                val intent = Intent(context?.applicationContext, LogisticsActivity::class.java)
                // LogisticsActivity receives the order id and the three logistics fields as
                // separate extras.
                intent.putExtra("orderId", order.id)
                intent.putExtra("logisticsNumber", order.logisticsNumber)
                intent.putExtra("logisticsCompanyCode", order.logisticsCompanyCode)
                intent.putExtra("logisticsCompany", order.logisticsCompany)
                startActivity(intent)
            }
        } else {
            adapter = CompleteOrderAdapter()
        }
        mListView.setPadding(0, 0, 0, 0)
        mListView.adapter = adapter
        // Unpaid orders go straight to payment, and every other type opens the detail screen with
        // the order and this fragment's type.
        mListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val order = adapter.getItem(position)

            if (type == MyOrderActivity.TYPE_WAIT_FOR_PAY) {
                //未完成支付
                goToPay(order)
                return@OnItemClickListener
            }

            //查看详情
            val intent = Intent(context?.applicationContext, OrderDetailActivity::class.java)
            intent.putExtra("order", order)
            intent.putExtra("orderType", type)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows changes made in screens opened from this list, such as
        // payment or detail.
        loadData(true)
    }

    override fun loadData(refresh: Boolean) {
        val service = OKGoClient.create(MallService::class.java)
        service.getMallOrders(type, PageUtil.getPage(refresh, mPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<Order>>() {
                    // This `type` parameter shadows the fragment's type field inside the callback.
                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Order>>?) {
                        toast(e.message)

                        // With no rows, the layout shows the error state; existing rows stay
                        // visible and only the condition is reset.
                        if (adapter.isEmpty) {
                            mConditionLayout.setConditionByThrowable(e)
                        } else {
                            mConditionLayout.condition = ConditionLayout.Condition.Init
                        }
                    }

                    override fun onSuccess(response: Response<BasicPagedListResult<Order>>, result: BasicPagedListResult<Order>) {

                        // Old rows are cleared only when a refresh actually returns data, so a
                        // refresh with null data leaves the current list in place.
                        if (refresh && result.data != null) {
                            adapter.clear()
                        }

                        // This is assigned even when null, which resets the paging state that the
                        // next loadData call reads.
                        mPagedInfo = result.data

                        if (mPagedInfo != null) {
                            // New rows are appended. After a refresh the cleared list holds just
                            // page one, and a later page is added after the earlier rows.
                            adapter.addAll(mPagedInfo!!.data)

                            if (adapter.isEmpty) {
                                //没有订单
                                mConditionLayout.condition = ConditionLayout.Condition.Empty
                            } else {
                                mConditionLayout.condition = ConditionLayout.Condition.Init
                            }
                        }
                    }

                    override fun onFinish() {
                        // onFinish runs after both success and error, so the pull animation and
                        // loading dialog always end.
                        mRefreshView.refreshComplete()
                        mLoadDialog.dismiss()
                    }
                })
    }

    private fun goToPay(order: Order) {
        val gson = Gson()
        // The payment screen expects a JSON list of goods. For quantity 2 this gives one object
        // with id "0", the goods and price ids, and quantity "2" as a string.
        val goodsList: MutableList<Map<String, String?>> = LinkedList<Map<String, String?>>()
        goodsList.add(mapOf(Pair("id", "0"),
                Pair("goodsId", order.goodsId),
                Pair("priceId", order.priceId),
                Pair("quantity", order.quantity.toString())))
        val mOrderInfo = gson.toJson(goodsList)

        val intent = Intent(context?.applicationContext, ConfirmOrderActivity::class.java)
        intent.putExtra("orderInfo", mOrderInfo)
        intent.putExtra("orderId", order.id)
        intent.putExtra("orderType", order.chooseFlag)
        intent.putExtra("totalCashAmount", order.tranAmount)
        // An empty or null expectAmount becomes zero. Other text is parsed by the BigDecimal
        // string constructor, which throws NumberFormatException on non-numeric input.
        intent.putExtra("orderOtherAmount", if (TextUtils.isEmpty(order.expectAmount)) BigDecimal.ZERO else BigDecimal(order.expectAmount))
        startActivity(intent)
    }

    /**
     * 取消订单
     */
    private fun cancelOrder(order: Order) {
        // Only the positive button sends the cancel request; the negative button just closes the
        // dialog.
        AlertDialog.Builder(activity)
                .setTitle(R.string.reminder)
                .setMessage("你确定要取消订单吗?取消了就没有了哦~")
                .setPositiveButton(R.string.sure) { _, _ ->
                    mLoadDialog.show()
                    val service = OKGoClient.create(MallService::class.java)
                    service.cancelOrder(order.id).execute(object : JsonCallBack<BasicPagedListResult<Order>>() {
                        override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Order>>) {
                            toast(e.message)
                        }

                        override fun onSuccess(response: Response<BasicPagedListResult<Order>>?, result: BasicPagedListResult<Order>) {
                            toast("订单取消成功!")
                            // Only this row is removed; the list is not reloaded from the server.
                            adapter.remove(order)
                        }

                        override fun onFinish() {
                            mLoadDialog.dismiss()

                            // This runs after either outcome, so the empty state appears once the
                            // last order is cancelled.
                            if (adapter.isEmpty) {
                                mConditionLayout.condition = ConditionLayout.Condition.Empty
                            } else {
                                mConditionLayout.condition = ConditionLayout.Condition.Init
                            }
                        }
                    })
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /**
     * 提醒卖家发货
     */
    private fun remindSendOut() {
        // No service call is made here. The loading dialog shows for 1500 ms and then a toast
        // replaces it.
        mLoadDialog.show()

        Handler().postDelayed({
            toast("已提醒商家发货,请你再等等哦~")
            mLoadDialog.dismiss()
        }, 1500)
    }

    /**
     * 确认收货
     */
    private fun confirmReceipt(order: Order) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.reminder)
                .setMessage("你确定要确认收货吗?")
                .setPositiveButton(R.string.sure) { _, _ ->
                    requestConfirmReceipt(order, "")
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /**
     * 直接确认收货
     */
    private fun requestConfirmReceipt(order: Order, password: String) {
        // The request sends only the order id, with null as the second argument.
        mLoadDialog.show()
        val service = OKGoClient.create(MallService::class.java)
        service.confirmReceiptOrder(order.id, null).execute(object : JsonCallBack<BasicPagedListResult<Order>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Order>>) {
                toast(e.message)
            }

            override fun onSuccess(response: Response<BasicPagedListResult<Order>>, result: BasicPagedListResult<Order>) {
                toast("确认收货成功!")
                adapter.remove(order)
                // The completed-orders instance listens for this key and reloads, so the received
                // order appears there.
                EventBus.getDefault().post(Event<Any>(EventKeys.UpdateOrder))
            }

            override fun onFinish() {
                mLoadDialog.dismiss()
            }
        })
    }

    fun onEventMainThread(event: Event<Any>) {
        // Only complete-type instances reload. Instances of other types ignore the event,
        // including the wait-for-receiving instance that posted it.
        if (event.key == EventKeys.UpdateOrder && type == MyOrderActivity.TYPE_COMPLETE) {
            loadData(true)
        }
    }

    companion object {

        /**
         * This sets the fields that init and the callbacks read. The LoadDialog is passed in from
         * the caller, and type defaults to complete.
         */
        fun create(type: Int = MyOrderActivity.TYPE_COMPLETE, loadDialog: LoadDialog): MyMallOrderFragment {
            val fragment = MyMallOrderFragment()
            fragment.type = type
            fragment.mLoadDialog = loadDialog
            return fragment
        }
    }
}
