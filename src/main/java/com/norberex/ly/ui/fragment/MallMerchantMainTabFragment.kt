/*
 * Shows one merchant's opening time, contact phone and a grid of commodities inside a
 * pull-to-refresh frame, for a host that drives the loading. The host must build the fragment
 * through create(), which supplies the refresh handler. Pulls on the frame are forwarded to that
 * handler. The host then pushes results back through setMerchant, addData, showError and
 * refreshComplete. These methods look up views through view!!, so they may only be called after
 * onCreateView has run. Tapping the condition layout casts the host activity to
 * MerchantDetailActivity, so that activity must be the host.
 */
package com.norberex.ly.ui.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norberex.ly.R
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.MerchantInMall
import com.norberex.ly.setPaddingLeft
import com.norberex.ly.setPaddingRight
import com.norberex.ly.ui.activities.store.CommodityDetailActivity
import com.norberex.ly.ui.activities.store.MerchantDetailActivity
import com.norberex.ly.ui.adapter.MallCommodityAdapter
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.ui.widget.ConditionLayout_
import com.dalvanix.framework.context.BasicSupportFragment
import com.zhy.autolayout.utils.AutoUtils
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler2
import `in`.srain.cube.views.ptr.PtrFrameLayout

class MallMerchantMainTabFragment : BasicSupportFragment() {

    /**
     * Set only in create(); onRefreshBegin and onLoadMoreBegin of the frame's own handler forward
     * to it, so a fragment built without create() throws on the first pull.
     */
    private lateinit var mRefreshHandler: PtrDefaultHandler2
    private lateinit var mLoadDialog: LoadDialog
    companion object {
        fun create(mRefreshHandler: PtrDefaultHandler2,loadDialog: LoadDialog): MallMerchantMainTabFragment {
            val fragment = MallMerchantMainTabFragment()
            fragment.mRefreshHandler = mRefreshHandler
            fragment.mLoadDialog = loadDialog
            return fragment
        }
    }

    private lateinit var root: View

    /**
     * Stays null until setMerchant runs; the dial confirmation checks it before building the tel:
     * URI.
     */
    private var merchant: MerchantInMall? = null


    /**
     * Created with the fragment, not with its view, so the items it holds outlive the calls to
     * addData that fill it.
     */
    private val adapter = MallCommodityAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_mall_merchant_main, null)
        return root
    }

    /**
     * Stores the merchant for the call button, then copies its opening time and contact phone into
     * the two text views.
     */
    fun setMerchant(merchant: MerchantInMall) {
        this.merchant = merchant

        val openTimeView = view!!.findViewById<TextView>(R.id.mTimeOfShopSetupTextView)
        openTimeView.text = merchant.openTime

        val phoneView = view!!.findViewById<TextView>(R.id.mServerPhoneTextView)
        phoneView.text = merchant.contactPhone
    }



    /**
     * Ends the refresh or load-more indicator first, whatever data arrives. With refresh = true
     * the grid is cleared before adding: an adapter holding 10 items ends with 5 after refresh
     * with 5, but with 15 after an append of 5. Passing null data with refresh = true leaves the
     * grid empty.
     */
    fun addData(data: List<MallCommodity>?,refresh: Boolean = false) {
        view!!.findViewById<PtrClassicFrameLayout>(R.id.mRefreshView).refreshComplete()
        if ( refresh ) {
            adapter.clear()
        }
        if ( data != null ) {
            adapter.addAll(data)
        }

    }

    /**
     * The error state is shown only when the grid is empty; with items already listed the error is
     * dropped and the list stays visible. show = false always resets the layout to Init and hides
     * it.
     */
    fun showError(show: Boolean, e: Throwable?) {
        if ( show ) {
            if ( adapter.isEmpty ) {
                view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).setConditionByThrowable(e)
                view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).visibility = View.VISIBLE
            }
            else {
                view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Init)
                view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).visibility = View.INVISIBLE
            }
        }
        else {
            view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Init)
            view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).visibility = View.INVISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.mCallPhoneButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Asks for confirmation first; ACTION_DIAL opens the dialer with the number filled
                // in rather than placing the call.
                AlertDialog.Builder(activity)
                        .setMessage("是否拨打客服电话?")
                        .setPositiveButton(R.string.sure,object : DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // If setMerchant has not run yet, confirming does nothing.
                                if(merchant!=null) {
                                    val uri = Uri.parse("tel:" + merchant!!.contactPhone)
                                    val intent = Intent(Intent.ACTION_DIAL, uri)
                                    startActivity(intent)
                                }
                            }

                        })
                        .setNegativeButton(R.string.cancel,null)
                        .show()
            }

        })

        // One derived size serves as the grid's side padding and as its horizontal and vertical
        // spacing, so gaps at the edges match gaps between cells.
        val padding = AutoUtils.getPercentHeightSize(13)
        adapter.setNeedRecommend(true)
        view!!.findViewById<GridView>(R.id.mCommodityGridView).setPaddingLeft(padding)
        view!!.findViewById<GridView>(R.id.mCommodityGridView).setPaddingRight(padding)
        view!!.findViewById<GridView>(R.id.mCommodityGridView).horizontalSpacing = padding
        view!!.findViewById<GridView>(R.id.mCommodityGridView).verticalSpacing = padding

        view!!.findViewById<GridView>(R.id.mCommodityGridView).adapter = adapter

        view!!.findViewById<GridView>(R.id.mCommodityGridView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val commodity = adapter.getItem(position)
                val intent = Intent(context?.applicationContext, CommodityDetailActivity::class.java)
                // The cast selects the Parcelable overload of putExtra; the item travels under the
                // key "commodity".
                intent.putExtra("commodity", commodity as Parcelable)
                startActivity(intent)
            }

        }

        // The header's last-update time is tracked per this fragment. The next pull may start as
        // soon as one completes. Horizontal swipes do not start a pull.
        view!!.findViewById<PtrClassicFrameLayout>(R.id.mRefreshView).setLastUpdateTimeHeaderRelateObject(this@MallMerchantMainTabFragment)
        view!!.findViewById<PtrClassicFrameLayout>(R.id.mRefreshView).setEnabledNextPtrAtOnce(true)
        view!!.findViewById<PtrClassicFrameLayout>(R.id.mRefreshView).disableWhenHorizontalMove(true)

        // Pull checks are made against the grid; the actual loading is delegated to the handler given in create()
        view!!.findViewById<PtrClassicFrameLayout>(R.id.mRefreshView).setPtrHandler(object : PtrDefaultHandler2() {
            override fun checkCanDoLoadMore(frame: PtrFrameLayout, content: View, footer: View): Boolean {
                return super.checkCanDoLoadMore(frame, view!!.findViewById<GridView>(R.id.mCommodityGridView), footer)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return super.checkCanDoRefresh(frame, view!!.findViewById<GridView>(R.id.mCommodityGridView), header)
            }

            // The host's handler does the loading and must later call addData or refreshComplete,
            // or the indicator keeps spinning.
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mRefreshHandler.onRefreshBegin(frame)
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout) {
                mRefreshHandler.onLoadMoreBegin(frame)
            }

        })

        // Tapping the condition layout in its error state asks the host activity to reload.
        view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (activity as MerchantDetailActivity).loadData()
            }

        })
        // Gives the condition layout the content container it shows or covers depending on the
        // condition.
        view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).setContentView(view!!.findViewById<LinearLayout>(R.id.mContentView))
    }

    /**
     * Stops the refresh indicator and hides any condition without touching the grid's items.
     */
    fun refreshComplete() {
        view!!.findViewById<PtrClassicFrameLayout>(R.id.mRefreshView).refreshComplete()
        view!!.findViewById<ConditionLayout_>(R.id.mConditionLayout).visibility = View.INVISIBLE
    }

}
