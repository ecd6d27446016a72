/*
 * Shows a mall merchant's page with two tabs. The main tab fragment lists the merchant's goods
 * page by page, with pull-to-refresh and load-more. The all-commodities tab fragment is given the
 * merchant code. onCreate builds both fragments sharing one LoadDialog, wires the tab group to
 * slide an indicator and switch fragments, then calls loadData. loadMerchantDetail fetches one
 * page; a refresh also fills the header, and each page's goods are handed to the main tab
 * fragment. mPagedInfo carries the last page info so that the next load-more asks for the
 * following page.
 */
package com.norberex.ly.ui.activities.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.MerchantInMall
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.fragment.MallMerchantAllCommoditiesTabFragment
import com.norberex.ly.ui.fragment.MallMerchantMainTabFragment
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.AutoRadioGroup

import `in`.srain.cube.views.ptr.PtrDefaultHandler2
import `in`.srain.cube.views.ptr.PtrFrameLayout

class MerchantDetailActivity : BaseActivity() {

    private lateinit var code: String
    private lateinit var merchant: MerchantInMall
    private lateinit var mLoadDialog: LoadDialog
    private lateinit var mainTabFragment: MallMerchantMainTabFragment
    private lateinit var allCommoditiesTabFragment: MallMerchantAllCommoditiesTabFragment
    /**
     * This stays null until a response contains a goods list. While it is null, even a load-more
     * request asks for the first page.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<MallCommodity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_merchant_detail)
        code = intent.getStringExtra("code")

        mLoadDialog = LoadDialog(this)

        // Pulling down shows the dialog and reloads from the first page. Pulling up fetches the
        // next page without showing the dialog.
        val ptrHandler2 = object : PtrDefaultHandler2() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mLoadDialog.show()
                loadMerchantDetail(true)
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout?) {
                loadMerchantDetail(false)
            }
        }
        mainTabFragment = MallMerchantMainTabFragment.create(ptrHandler2, mLoadDialog)
        allCommoditiesTabFragment = MallMerchantAllCommoditiesTabFragment.create(mLoadDialog, code)
        //page layout
        val fragments = arrayOf(mainTabFragment, allCommoditiesTabFragment)
        // Both fragments are added to the same container up front, and switchSupportFragment then
        // chooses which one is visible.
        addFragment(R.id.mFragmentContainer, *fragments)
        findViewById<AutoRadioGroup>(R.id.mTabRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.mMallMerchantMainTab) {
                // The indicator slides back to 0 for the main tab. For the other tab it moves by
                // its own width over 200 ms; for example, a 180 px wide indicator ends at
                // translationX 180.
                findViewById<View>(R.id.mIndicatorView).animate().translationX(0F).setDuration(200).start()
                switchSupportFragment(mainTabFragment)
            } else {
                findViewById<View>(R.id.mIndicatorView).animate().translationX(findViewById<View>(R.id.mIndicatorView).width.toFloat()).setDuration(200).start()
                switchSupportFragment(allCommoditiesTabFragment)
            }
        }
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Every resume returns to the main tab, both by checking its radio button and by switching
        // the fragment directly.
        findViewById<AutoRadioGroup>(R.id.mTabRadioGroup).check(R.id.mMallMerchantMainTab)
        switchSupportFragment(mainTabFragment)

    }

    /**
     * This shows the dialog and loads the first page, since refresh defaults to true.
     */
    fun loadData() {
        mLoadDialog.show()
        loadMerchantDetail()
    }

    private fun loadMerchantDetail(refresh: Boolean = true) {
        // PageUtil.getPage is told to start over when refreshing or when no page info exists yet.
        // Otherwise it receives the last page info to derive the next page.
        OKGoClient.create(MallService::class.java).getMerchantDetail(code, PageUtil.getPage(refresh || mPagedInfo == null, mPagedInfo))
                .execute(object : JsonCallBack<BasicResult<MerchantInMall>>() {
                    override fun onSuccess(response: Response<BasicResult<MerchantInMall>>, result: BasicResult<MerchantInMall>) {
                        // The tab group is revealed only after a successful response.
                        findViewById<AutoRadioGroup>(R.id.mTabRadioGroup).visibility = View.VISIBLE
                        val merchant0: MerchantInMall = result.data
                        // The merchant and header are replaced only on refresh. Load-more
                        // responses leave them as set by the first page.
                        if (refresh) {
                            merchant = merchant0
                            initMerchantInfo()
                        }
                        // With no goods list, the fragment gets null data and mPagedInfo keeps its
                        // earlier value, so a later load-more reuses the previous page info.
                        if (merchant0.goodsList == null) {
                            mainTabFragment.addData(null, refresh)
                        } else {
                            mPagedInfo = merchant0.goodsList
                            mainTabFragment.setMerchant(merchant0)
                            mainTabFragment.addData(mPagedInfo!!.data, refresh)
                        }
                        // Any success clears an error state shown by an earlier failure.
                        mainTabFragment.showError(false, null)
                    }

                    override fun onError(type: Int, e: Throwable, response: Response<BasicResult<MerchantInMall>>) {
                        toast(e.message)
                        mainTabFragment.showError(true, e)
                    }

                    // This ends both the dialog and the fragment's pull indicator, whichever of
                    // the two the request was started with.
                    override fun onFinish() {
                        mLoadDialog.dismiss()
                        mainTabFragment.refreshComplete()
                    }
                })

    }

    private fun initMerchantInfo() {
        Glide.with(this).load(merchant.converImage)
                .placeholder(R.drawable.ic_placehoder).into(findViewById<ImageView>(R.id.mMerchantLogoImageView))
        findViewById<TextView>(R.id.mMerchantNameTextView).text = merchant.mchName
        // The tab label puts the goods count above the tab name; for example, 12 becomes "12", a
        // line break, then the all_commodities string.
        findViewById<RadioButton>(R.id.mAllCommoditiesTab).text = "${merchant.goodsCount}\n${getString(R.string.all_commodities)}"
    }
}
