/*
 * Shows a paged grid of mall commodities filtered by an optional commodity type, an optional
 * search tag and a sort order, and reloads it from MallService whenever one of these changes.
 * onCreate reads the type list, the selected type and the search tag from the launching intent. It
 * then wires the sort headers, the three quick type tabs, the dropdown type dialog and the
 * pull-to-refresh view, and each of these ends in a call to loadData. loadData sends searchTag,
 * the type id, mSortType and a page number derived from mPagedInfo; on success it replaces or
 * extends the adapter contents and keeps the returned paging info for the next load-more.
 * onNewIntent clears the type and sort state so that a new search starts from the default order.
 */
package com.norberex.ly.ui.activities.store

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.MallCommodityType
import com.norberex.ly.bean.User
import com.norberex.ly.setPaddingLeft
import com.norberex.ly.setPaddingRight
import com.norberex.ly.toast
import com.norberex.ly.ui.adapter.MallCommodityAdapter
import com.norberex.ly.ui.activities.user.LoginActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.dialog.MallCommodityTypeDropdownDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils
import `in`.srain.cube.views.ptr.PtrDefaultHandler2
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.activity_typed_mall_commody_list.*

class TypedMallActivity : BaseActivity() {
    // Paging info from the last successful response, read by PageUtil.getPage together with the
    // refresh flag to pick the requested page. It is only replaced in onSuccess, so after a failed
    // request the next page is still computed from the last successful one.
    private var mPagedInfo: BasicPagedListResult.ListWrapper<MallCommodity>? = null
    // Type list from the intent; when present, its first three entries label the quick tabs, so it
    // must hold at least three items.
    private var types: List<MallCommodityType>? = null
    // Currently selected type; null means no type filter, and loadData then sends an empty type
    // id.
    private var type: MallCommodityType? = null
    private val adapter = MallCommodityAdapter()
    // One of the companion sort codes; onSortTypeClick changes it, onNewIntent resets it, and
    // loadData sends it unchanged.
    private var mSortType = SORT_BY_DEFAULT
    private lateinit var mLoadDialog: LoadDialog
    private lateinit var mTypeDialog: MallCommodityTypeDropdownDialog
    // Replaced in onCreate by the intent extra, which is null when the extra is absent; either
    // value is passed straight to searchCommodities.
    private var searchTag: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_typed_mall_commody_list)
        types = intent.getParcelableArrayListExtra<MallCommodityType>("types")
        type = intent.getParcelableExtra("type")
        searchTag = intent.getStringExtra("searchTag")
        // Title precedence: the type name is set first, and a non-empty search tag then overrides
        // it with the search results title.
        if (type != null) {
            mNavigationBar.setTitleText(type!!.name)
        }
        if (!TextUtils.isEmpty(searchTag)) {
            mNavigationBar.setTitleText("搜索结果")
        }

        mLoadDialog = LoadDialog(this, false)
        mTypeDialog = MallCommodityTypeDropdownDialog(this)
        // A dropdown selection updates the title and the type filter, then reloads from the first
        // page.
        mTypeDialog.setOnTypeSelectedListener(object : MallCommodityTypeDropdownDialog.OnTypeSelectedListener {
            override fun onTypeSelected(position: Int, type: MallCommodityType) {
                mNavigationBar.setTitleText(type.name)
                this@TypedMallActivity.type = type
                loadData(true)
            }

        })

        // A single scaled spacing value is used for the side padding and for the horizontal gap,
        // so the outer margins match the gaps between columns.
        val spacing = AutoUtils.getPercentHeightSize(13)

        mCommodityGridView.setPaddingLeft(spacing)
        mCommodityGridView.setPaddingRight(spacing)
        mCommodityGridView.horizontalSpacing = spacing

        mCommodityGridView.adapter = adapter
        mCommodityGridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped commodity is passed to CommodityDetailActivity as a Parcelable extra
                // under the key commodity.
                val commodity = adapter.getItem(position) as MallCommodity?
                val intent = Intent(applicationContext, CommodityDetailActivity::class.java)
                intent.putExtra("commodity", commodity as Parcelable)
                startActivity(intent)
            }

        }

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this)
        mRefreshView.setEnabledNextPtrAtOnce(true)
        mRefreshView.disableWhenHorizontalMove(true)
        // Both checks test mCommodityGridView instead of the content view passed in, so a pull is
        // allowed based on the grid's scroll position. A pull-down refresh reloads page one, and a
        // pull-up load-more appends the next page.
        mRefreshView.setPtrHandler(object : PtrDefaultHandler2(), PtrHandler {
            override fun checkCanDoLoadMore(frame: PtrFrameLayout, content: View, footer: View): Boolean {
                return super.checkCanDoLoadMore(frame, mCommodityGridView, footer)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return super.checkCanDoRefresh(frame, mCommodityGridView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadData(true)
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout) {
                loadData(false)
            }

        })

        // The sort state must be updated before loadData, because loadData reads mSortType when it
        // builds the request.
        mSortByPriceContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSortTypeClick(view)
                loadData(true)
            }
        })
        mSortBySalesVolumeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSortTypeClick(view)
                loadData(true)
            }
        })
        mSortByPutawayTimeContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSortTypeClick(view)
                loadData(true)
            }
        })

        // Each quick tab selects the type at its fixed position (0, 1 or 2) in the dialog and
        // marks that position as checked, so the dialog and the tabs agree. It then sets the title
        // and reloads.
        mType1TextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                type = mTypeDialog.getTypeByPosition(0)
                mTypeDialog.setCheckedTypePosition(0)
                mNavigationBar.setTitleText(type!!.name)
                loadData(true)
            }
        })
        mType2TextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                type = mTypeDialog.getTypeByPosition(1)
                mTypeDialog.setCheckedTypePosition(1)
                mNavigationBar.setTitleText(type!!.name)
                loadData(true)
            }
        })
        mType3TextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                type = mTypeDialog.getTypeByPosition(2)
                mTypeDialog.setCheckedTypePosition(2)
                mNavigationBar.setTitleText(type!!.name)
                loadData(true)
            }
        })
        mMoreTypeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // The type dialog opens as a dropdown anchored below mTypeContainer.
                mTypeDialog.showAsDropDown(mTypeContainer)
            }
        })
        mShoppingCarImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // A null User.get() is treated as not logged in: a confirmation dialog offers to
                // open LoginActivity, and cancelling does nothing. Otherwise the shopping car
                // screen opens.
                if (User.get() == null) {
                    AlertDialog.Builder(this@TypedMallActivity)
                            .setTitle(R.string.reminder)
                            .setMessage("你还没有登录，是否去登录?")
                            .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    val intent = Intent(applicationContext, LoginActivity::class.java)
                                    startActivity(intent)
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .show()
                } else {
                    val intent = Intent(applicationContext, ShoppingCarActivity::class.java)
                    startActivity(intent)
                }

            }
        })

        // The tabs and the dialog are filled only when the intent carried a type list;
        // setCheckedType marks the type that came with the intent.
        if (types != null) {
            mType1TextView.text = types!![0].name
            mType2TextView.text = types!![1].name
            mType3TextView.text = types!![2].name

            mTypeDialog.setData(types!!)
            mTypeDialog.setCheckedType(type)
        }

        // Tapping the condition layout, which shows the error or empty state, retries with a full
        // refresh.
        mConditionLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                mLoadDialog.show()
                loadData(true)
            }
        })

        // First load at startup: page one, using the filters read from the intent.
        mLoadDialog.show()
        loadData(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (mTypeDialog.isShowing) {
            mTypeDialog.dismiss()
        }
    }

    // The right navigation button opens the search screen.
    override fun onRightClick(v: View?) {
        val intent = Intent(applicationContext, SearchActivity::class.java)
        startActivity(intent)
    }

    // A new search arrives while this activity is open. The dialog selection is cleared with
    // position -1, all sort headers are unchecked, and the sort and type are reset, so the new
    // results are filtered only by the new search tag.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mTypeDialog.setCheckedTypePosition(-1)
        mSortByPriceTextView.isChecked = false
        mSortBySalesVolumeTextView.isChecked = false
        mSortByPutawayTimeTextView.isChecked = false

        mSortType = SORT_BY_DEFAULT
        type = null
        searchTag = intent!!.getStringExtra("searchTag")
        mNavigationBar.setTitleText("搜索结果")

        mLoadDialog.show()
        loadData(true)
    }

    // Updates mSortType and the header states for the tapped header. Price alternates between up
    // and down; from any other sort its first tap picks PRICE_UP. For example, DEFAULT (0) goes to
    // PRICE_UP (2), then PRICE_DOWN (1), then PRICE_UP again. Sales volume has one state, and any
    // other view id falls back to DEFAULT.
    private fun onSortTypeClick(view: View) {
        when (view.id) {
            R.id.mSortByPriceContainer -> {
                if (mSortType == SORT_BY_PRICE_UP) {
                    mSortType = SORT_BY_PRICE_DOWN
                    mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getDrawableByRes(R.mipmap.icon_sort_bottom_to_up), null)
                } else if (mSortType == SORT_BY_PRICE_DOWN) {
                    mSortType = SORT_BY_PRICE_UP
                    mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                } else {
                    mSortType = SORT_BY_PRICE_UP
                    mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                }
                // Only the tapped header stays checked, and the put-away time arrow is reset to
                // the neutral icon.
                mSortByPriceTextView.isChecked = true
                mSortBySalesVolumeTextView.isChecked = false
                mSortByPutawayTimeTextView.isChecked = false
                mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
            }
            R.id.mSortBySalesVolumeTextView -> {
                mSortType = SORT_BY_SALES_VOLUME

                mSortByPriceTextView.isChecked = false
                mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
                mSortBySalesVolumeTextView.isChecked = true
                mSortByPutawayTimeTextView.isChecked = false
                mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
            }
            // Put-away time also alternates, but its first tap picks ONLINE_TIME_DOWN (5),
            // followed by ONLINE_TIME_UP (4), then DOWN again.
            R.id.mSortByPutawayTimeContainer -> {
                if (mSortType == SORT_BY_ONLINE_TIME_UP) {
                    mSortType = SORT_BY_ONLINE_TIME_DOWN
                    mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                } else if (mSortType == SORT_BY_ONLINE_TIME_DOWN) {
                    mSortType = SORT_BY_ONLINE_TIME_UP
                    mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getDrawableByRes(R.mipmap.icon_sort_bottom_to_up), null)
                } else {
                    mSortType = SORT_BY_ONLINE_TIME_DOWN
                    mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getDrawableByRes(R.mipmap.icon_sort_up_to_bottom), null)
                }

                mSortByPriceTextView.isChecked = false
                mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
                mSortBySalesVolumeTextView.isChecked = false
                mSortByPutawayTimeTextView.isChecked = true
            }
            else -> {
                mSortType = SORT_BY_DEFAULT

                mSortByPriceTextView.isChecked = false
                mSortByPriceTextView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
                mSortBySalesVolumeTextView.isChecked = false
                mSortByPutawayTimeTextView.isChecked = false
                mSortByPutawayTimeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getDrawableByRes(R.mipmap.icon_sort_none), null)
            }
        }


    }

    // With refresh true it shows the loading dialog and requests the first page; with false it
    // asks PageUtil for the page after mPagedInfo. An empty string stands for no type filter.
    private fun loadData(refresh: Boolean) {
        if (refresh) {
            mLoadDialog.show()
        }
        val service = OKGoClient.create(MallService::class.java)
        val call = service.searchCommodities(
                searchTag,
                if (type == null) "" else type!!.id,
                mSortType,
                PageUtil.getPage(refresh, mPagedInfo))
        call.execute(object : JsonCallBack<BasicPagedListResult<MallCommodity>>() {
            // The error is always shown in a toast. If the grid is empty, the condition layout
            // shows an error state derived from the throwable; otherwise the items already loaded
            // stay visible under the Init condition.
            override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<MallCommodity>>?) {
                toast(e.message)
                if (adapter.isEmpty) {
                    mConditionLayout.setConditionByThrowable(e)
                } else {
                    mConditionLayout.condition = ConditionLayout.Condition.Init
                }
            }

            override fun onSuccess(response: Response<BasicPagedListResult<MallCommodity>>, result: BasicPagedListResult<MallCommodity>) {
                // The paging info is stored before the items are added, so the next load-more
                // builds its page from this response. A refresh clears the old items first, and an
                // empty adapter afterwards shows the Empty condition.
                mPagedInfo = result.data
                if (refresh) {
                    adapter.clear()
                }
                adapter.addAll(mPagedInfo!!.data)

                if (adapter.isEmpty) {
                    mConditionLayout.condition = ConditionLayout.Condition.Empty
                } else {
                    mConditionLayout.condition = ConditionLayout.Condition.Init
                }
            }

            // Ends the pull indicator and closes the loading dialog when the request finishes.
            override fun onFinish() {
                mRefreshView.refreshComplete()
                mLoadDialog.dismiss()
            }
        })
    }


    // Sort codes sent to searchCommodities. Price and online time each have a pair of directions,
    // which onSortTypeClick toggles between.
    companion object {
        val SORT_BY_DEFAULT: Byte = 0
        val SORT_BY_PRICE_DOWN: Byte = 1
        val SORT_BY_PRICE_UP: Byte = 2
        val SORT_BY_SALES_VOLUME: Byte = 3
        val SORT_BY_ONLINE_TIME_UP: Byte = 4
        val SORT_BY_ONLINE_TIME_DOWN: Byte = 5
    }
}
