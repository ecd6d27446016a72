/*
 * Shows one mall commodity as a full-screen web page of its details, with native buttons for the
 * cart, the home screen, the merchant page, and a spec picker for adding to the cart or buying
 * now. The commodity arrives in the launching intent and the web page loads from its detail URL. A
 * background request then swaps in fuller server data but keeps the intent's price and URL. Cart
 * and purchase actions need a logged-in user, fetch specs and show a MallBuyDialog; on
 * confirmation they either merge into a per-user local cart database or send a JSON order to
 * ConfirmOrderActivity. A JavaScript bridge lets the page start native sharing.
 */
package com.norberex.ly.ui.activities.store

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import cn.trinea.android.common.util.ToastUtils

import com.google.gson.Gson
import com.just.library.AgentWeb
import com.just.library.WebDefaultSettingsManager
import com.just.library.WebSettings
import com.norberex.ly.R
import com.norberex.ly.toast
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.ShoppingCar
import com.norberex.ly.bean.SpecedCommodity
import com.norberex.ly.bean.User
import com.norberex.ly.ui.activities.MainActivity_
import com.norberex.ly.ui.activities.user.LoginActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.dialog.MallBuyDialog
import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.assit.QueryBuilder
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.okgogo.OKGoClient

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.activity_commodity_detail.*

import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * 商品详情
 */
class CommodityDetailActivity : BaseActivity() {
    /**
     * One progress dialog shared by every MallBuyDialog; loadSpecs shows it and the request's
     * onFinish hides it.
     */
    private lateinit var mLoadDialog: LoadDialog

    /**
     * Starts as the intent's copy and is replaced by the server copy once loadCommodityDetail
     * succeeds, so later clicks read whichever is current.
     */
    lateinit var commodity: MallCommodity
    /**
     * Set only when the detail request succeeds; until then the merchant button does nothing.
     */
    private var loadSuccessful: Boolean = false

    private lateinit var mAgentWeb: AgentWeb

    /**
     * Exposed to page scripts under the name "ly", so a page calls ly.share(); only methods marked
     * with JavascriptInterface are reachable from JavaScript.
     */
    private val jsBridge = object{
        @JavascriptInterface
        fun share() {
            // Bridge calls arrive on a WebView background thread, which is why share() posts its
            // work to the UI thread.
            this@CommodityDetailActivity.share()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_detail)
        mLoadDialog = LoadDialog(this)

        // The launching intent must carry a MallCommodity under "commodity"; if it is absent,
        // casting null to the non-null type throws and the activity fails to start.
        commodity = intent.getParcelableExtra<Parcelable>("commodity") as MallCommodity

        mShoppingCarImageView.setOnClickListener {
            if (checkLogin()) {
                val intent = Intent(applicationContext, ShoppingCarActivity::class.java)
                startActivity(intent)
            }
        }
        mHomeImageView.setOnClickListener { managedApplication.finishToActivity(MainActivity_::class.java) }
        mAddToShoppingCarTextView.setOnClickListener {
            if (checkLogin()) {
                // A new dialog is built for each click and tied to its buy mode, which the confirm
                // listener later reads back through buyWay.
                val mMallBuyDialog = MallBuyDialog(this, mLoadDialog, MallBuyDialog.TYPE_ADD_TO_SHOPPING_CAR)
                mMallBuyDialog.setCommodity(commodity)
                loadSpecs(mMallBuyDialog)
            }
        }
        mBuyRightNowTextView.setOnClickListener {
            if (checkLogin()) {
                val mMallBuyDialog = MallBuyDialog(this, mLoadDialog, MallBuyDialog.TYPE_BUY_NOW)
                mMallBuyDialog.setCommodity(commodity)
                loadSpecs(mMallBuyDialog)
            }
        }
        mToMerchantButton.setOnClickListener {
            // Opening the merchant page waits for the server data because it reads mchCode from
            // the current commodity.
            if (loadSuccessful) {
                val intent = Intent(applicationContext, MerchantDetailActivity::class.java)
                intent.putExtra("code", commodity.mchCode)
                startActivity(intent)
            }
        }

        // The web view is created inside mWebViewContainer and starts loading at once, in parallel
        // with the detail request started below.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebViewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setIndicatorColor(resources.getColor(R.color.general_red_text_and_border))
                .setWebSettings(WebDefaultSettingsManager.getInstance() as WebSettings)
                .addJavascriptInterface("ly", jsBridge)
                .createAgentWeb()
                .ready()
                .go(commodity.detailUrl)

        // Registers the same bridge object under the same name with the interface holder after the
        // page load has begun.
        mAgentWeb.jsInterfaceHolder.addJavaObject("ly", jsBridge)
        loadCommodityDetail()

    }

    private fun share() {
        runOnUiThread(object : java.lang.Runnable {
            override fun run() {
                val thumb = UMImage(this@CommodityDetailActivity, commodity.coverImage)
                val web = UMWeb(commodity.detailUrl)
                web.setThumb(thumb)
                web.description = "示例精品"
                web.title = commodity.name
                // Only WeChat and WeChat Moments are offered; each outcome except start is
                // reported with a toast.
                ShareAction(this@CommodityDetailActivity).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(object : UMShareListener {
                            override fun onStart(share_media: SHARE_MEDIA) {
                            }

                            override fun onResult(share_media: SHARE_MEDIA) {
                                ToastUtils.show(applicationContext, "分享成功!")
                            }

                            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                                ToastUtils.show(applicationContext, "分享失败!")
                            }

                            override fun onCancel(share_media: SHARE_MEDIA) {
                                ToastUtils.show(applicationContext, "你已取消分享!")
                            }
                        })
                        .open()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb gets the key first, and only when it does not consume it does the activity's
        // default handling run.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards results so that a file picked for a page upload field reaches the web page.
        mAgentWeb.uploadFileResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    private fun checkLogin(): Boolean {
        // When a user is stored this returns true at once; otherwise it offers a login dialog and
        // returns false, so the original click is not repeated after logging in.
        if (User.get() != null) {
            return true
        }
        AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("你还没有登录，是否去登录?")
                .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val intent = Intent(applicationContext, LoginActivity::class.java)
                        startActivity(intent)
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
        return false
    }

    private fun loadCommodityDetail() {
        OKGoClient.create(MallService::class.java)
                .getCommodityDetail(commodity.id)
                .retryCount(2)
                .execute(object : JsonCallBack<BasicResult<MallCommodity>>() {
                    override fun onError(type: Int, e: Throwable, response: Response<BasicResult<MallCommodity>>?) {
                        toast(e.message)
                    }

                    override fun onSuccess(response: Response<BasicResult<MallCommodity>>?, result: BasicResult<MallCommodity>) {
                        loadSuccessful = true
                        val temp = result.data
                        // The server copy replaces the intent copy, but price and detailUrl are
                        // carried over so those two values stay as they arrived in the intent.
                        temp.price = commodity.price
                        temp.detailUrl = commodity.detailUrl
                        commodity = temp
                    }
                })
    }

    private fun loadSpecs(dialog: MallBuyDialog) {
        // The progress dialog stays up until onFinish, which runs after both success and error.
        mLoadDialog.show()
        OKGoClient.create(MallService::class.java)
                .getCommoditySpecs(commodity.id)
                .execute(object : JsonCallBack<BasicListResult<MallCommodity.GoodsSpecWrapper>>() {
                    override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<MallCommodity.GoodsSpecWrapper>>) {
                        toast(e.message)
                    }

                    override fun onFinish() {
                        mLoadDialog.dismiss()
                    }

                    override fun onSuccess(response: Response<BasicListResult<MallCommodity.GoodsSpecWrapper>>, result: BasicListResult<MallCommodity.GoodsSpecWrapper>) {
                        // The dialog gets the spec list and the shared confirm listener before it
                        // is shown, so every confirmation goes through mOnSpecSureClickListener.
                        dialog.setSpecs(result.data)
                        dialog.setOnSureClickListener(mOnSpecSureClickListener)
                        dialog.show()
                    }
                })
    }

    private val mOnSpecSureClickListener = object : MallBuyDialog.OnSureClickListener {
        override fun onSureClick(dialog: MallBuyDialog, buyNumber: Int, needSpec: Boolean, specedCommodity: SpecedCommodity?) {
            // When no spec was chosen the spec id is left blank, and the cart lookup below uses
            // that same value, so entries without a spec still merge with each other.
            val specId = if (specedCommodity == null) "" else specedCommodity.goodsSpecId
            val shoppingCar = ShoppingCar(commodity.id, specId, buyNumber, commodity, specedCommodity)
            if (dialog.buyWay == MallBuyDialog.TYPE_ADD_TO_SHOPPING_CAR) {
                // Each user has a separate cart database named after their id; the login check
                // that ran before the dialog opened is relied on here.
                val db = LiteOrm.newCascadeInstance(applicationContext, "ShoppingCar_" + User.get().id)
                db.setDebugged(true)
                val shoppingCarList = db.query(QueryBuilder(ShoppingCar::class.java)
                        .where("commodityId = ? AND goodsSpecId = ?", commodity.id, specId))
                // A cart entry is unique per pair of commodity id and spec id.
                if (shoppingCarList.isEmpty()) {
                    db.save(shoppingCar)
                } else {
                    // merge with the existing cart entry for the same commodity and spec
                    val oldShoppingCar = shoppingCarList[0]
                    // Reusing the stored id makes update overwrite the existing row, and the
                    // quantities add: 2 already in the cart plus 3 now gives 5.
                    shoppingCar.id = oldShoppingCar.id
                    shoppingCar.buyNumber = oldShoppingCar.buyNumber + buyNumber
                    db.update(shoppingCar)
                }
                // The database is opened and closed on every confirmation, so no handle outlives
                // the click.
                db.close()
                toast("加入购物车成功!")
            } else {
                // Buy now skips the cart: a list holding one entry is serialized, giving an array
                // with one object whose keys come out in insertion order, id, goodsId, priceId,
                // quantity, because LinkedHashMap keeps that order.
                val list = LinkedList<HashMap<String, String>>()
                val map = LinkedHashMap<String, String>()
                map.put("id", "0")
                map.put("goodsId", shoppingCar.commodityId)
                map.put("priceId", shoppingCar.specInfo.id)
                map.put("quantity", shoppingCar.buyNumber.toString())
                list.add(map)

                val mOrderInfo = Gson().toJson(list)
                val intent = Intent(applicationContext, ConfirmOrderActivity::class.java)
                intent.putExtra("orderInfo", mOrderInfo)
                startActivity(intent)
            }
        }
    }
}
