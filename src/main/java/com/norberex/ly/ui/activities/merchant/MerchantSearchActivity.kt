/*
 * Runs a merchant search screen that takes a search term from typed input, a saved history tag, a
 * nearby merchant tag or a suggestion row, records it in a local history table and passes it to
 * TypedMerchantListActivity_ before closing itself. On creation it reads stored history rows of
 * type 1, newest first, into a flow layout. It then starts two independent network loads: nearby
 * merchants fill a second flow layout and suggestions fill the list adapter. Every path to a
 * search goes through saveSearchTag, which caps the history at twenty rows, and each section is
 * hidden whenever its content ends up empty.
 */
package com.norberex.ly.ui.activities.merchant

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.Application
import com.norberex.ly.R
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.bean.GuessSearch
import com.norberex.ly.bean.Location
import com.norberex.ly.bean.Merchant
import com.norberex.ly.bean.SearchHistory
import com.litesuits.orm.db.DataBase
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.okgogo.OKGoClient

import kotlinx.android.synthetic.main.activity_merchant_search.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

class MerchantSearchActivity : BaseActivity() {


    /**
     * Assigned in onCreate before any history read, and the handlers that write history can only
     * fire after onCreate has returned.
     */
    private lateinit var db: DataBase
    /**
     * Written and read only inside the success callback of loadMerchants.
     */
    private var nearByHot: List<Merchant>? = null

    /**
     * Rows whose type is 2 show goodsName, and any other type shows mchName.
     */
    private val adapter = object : BasicListAdapter<GuessSearch>(R.layout.item_guess_your_find) {
        override fun bindData(holder: ViewHolder, position: Int, data: GuessSearch) {
            val mTagTextView = holder.get(R.id.mTagTextView) as TextView
            when (data.type) {
                2 -> {
                    mTagTextView.text = data.goodsName
                }
                else -> {
                    mTagTextView.text = data.mchName
                }
            }
        }
    }

    /**
     * Shared by every chip from createTagView in both flow layouts. The term is read back from the
     * view's text, so the label shown is exactly what is saved and searched.
     */
    private val mOnSearchTagClickListener = View.OnClickListener { v ->
        val tag = (v as TextView).text.toString()
        saveSearchTag(tag)
        TypedMerchantListActivity_.intent(this@MerchantSearchActivity).searchTag(tag).start()
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_search)

        // Returning false leaves the editor action unconsumed, so the default IME handling still
        // runs after the search is launched.
        mSearchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchButtonClick()
            }
            return@setOnEditorActionListener false
        }

        mSearchButton.setOnClickListener { onSearchButtonClick() }

        mClearSearchHistoryImageView.setOnClickListener { clearSearchHistory() }

        db = Application.instance.baseDatabase
        // Sorted by updateTime descending, so the most recently used tags come first in the flow
        // layout.
        val searchHistorySearch = db.query(QueryBuilder.create(SearchHistory::class.java).where("type = ?", 1).appendOrderDescBy("updateTime"))

        // With no stored rows the whole history container is hidden instead of showing an empty
        // layout.
        if (searchHistorySearch.isEmpty())
            mSearchHistoryContainer.visibility = View.GONE
        else
            searchHistorySearch.forEach {
                val tag = it.tag
                val view = createTagView(tag)
                mHistorySearchFlowLayout.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

        mGuessYouFindListView.adapter = adapter

        // Follows the same save, open and finish sequence as the tag listener, using the row's
        // mchName as the term.
        mGuessYouFindListView.setOnItemClickListener { _, _, position, _ ->
            val data = adapter.get(position) as GuessSearch
            saveSearchTag(data.mchName)
            TypedMerchantListActivity_.intent(this@MerchantSearchActivity).searchTag(data.mchName).start()
            finish()
        }

        // The two requests run independently and each onFinish touches only its own container, so
        // the order in which they complete does not matter.
        loadMerchants()
        loadGuessYouSearch()
    }

    private fun onSearchButtonClick() {
        val searchTag = mSearchView.text.toString()
        // Empty input only shows a toast and keeps the screen open, and nothing is saved. Input
        // made only of spaces is not empty and goes through.
        if (TextUtils.isEmpty(searchTag))
            ToastUtils.show(applicationContext, "请输入搜索内容!")
        else {
            saveSearchTag(searchTag)
            TypedMerchantListActivity_.intent(this).searchTag(searchTag).start()
            finish()
        }
    }

    /**
     * Builds a clickable text chip. Its padding goes through dip2px, so the spacing scales with
     * screen density.
     */
    private fun createTagView(tag: String): View {
        val costTime = TextView(applicationContext)
        costTime.textColor = Color.parseColor("#333333")
        costTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        costTime.gravity = Gravity.CENTER
        costTime.backgroundResource = R.drawable.selector_trans_bg
        costTime.setPadding(dip2px(12.5f), dip2px(8.5f), dip2px(12.5f), dip2px(8.5f))
        costTime.isClickable = true
        costTime.setOnClickListener(mOnSearchTagClickListener)
        costTime.text = tag
        return costTime
    }

    private fun clearSearchHistory() {
        // Deletes only type 1 rows, matching the read and save filters. The views are also
        // cleared, so the screen agrees with the database without a reload.
        db.delete(WhereBuilder.create(SearchHistory::class.java).where("type = ?", 1))
        mHistorySearchFlowLayout.removeAllViews()
        mSearchHistoryContainer.visibility = View.GONE
    }

    /**
     * 保存搜索记录，最多保留20条
     */
    private fun saveSearchTag(tag: String) {
        // Finds a row with the same type and tag, so a repeated term only refreshes its timestamp
        // and never adds a duplicate.
        val existHistories = db.query(QueryBuilder.create(SearchHistory::class.java).where("type = ?", 1).whereAnd("tag = ?", tag))
        if (existHistories.isEmpty()) {
            val searchHistory = SearchHistory(1, tag)
            searchHistory.updateTime = System.currentTimeMillis()
            db.save(searchHistory)
        } else {
            val searchHistory = existHistories[0]
            searchHistory.updateTime = System.currentTimeMillis()
            db.save(searchHistory)
        }
        // Each call adds at most one row, so removing one row is enough. For example, with 20 tags
        // stored, saving a new one makes 21. The newest-first list then ends with the least
        // recently used tag, and deleting it leaves 20.
        if (db.queryCount(QueryBuilder.create(SearchHistory::class.java).where("type = ?", 1)) > 20) {
            val searchHistories = db.query(QueryBuilder.create(SearchHistory::class.java).where("type = ?", 1).appendOrderDescBy("updateTime"))
            db.delete(searchHistories[searchHistories.size - 1])
        }
    }

    /**
     * 猜你想找
     */
    private fun loadGuessYouSearch() {
        OKGoClient.create(MerchantService::class.java).guessSearch
                .execute(object : JsonCallBack<BasicListResult<GuessSearch>>() {
                    override fun onSuccess(result: BasicListResult<GuessSearch>) {
                        // Clearing before addAll makes a repeated load replace the rows instead of
                        // appending to them.
                        adapter.clear()
                        adapter.addAll(result.data)
                    }

                    // Visibility depends only on whether the adapter holds any rows when this
                    // runs.
                    override fun onFinish() {
                        if (adapter.isEmpty)
                            mGuessYouFindContainer.visibility = View.GONE
                        else
                            mGuessYouFindContainer.visibility = View.VISIBLE
                    }
                })
    }

    /**
     * 附近热门店铺
     */
    private fun loadMerchants() {
        // Passes the fixed values 1 and 5, the search city, and the longitude and latitude strings
        // from Location.get().
        OKGoClient.create(MerchantService::class.java).getMerchantList(
                1,
                5,
                Location.get().searchCity,
                Location.get().locationLongitudeString,
                Location.get().locationLatitudeString)
                .execute(object : JsonCallBack<BasicPagedListResult<Merchant>>() {
                    override fun onSuccess(result: BasicPagedListResult<Merchant>) {
                        val mPagedInfo = result.data
                        nearByHot = mPagedInfo!!.data
                        nearByHot?.forEach {
                            // Each merchant name becomes a chip, so tapping it saves and searches
                            // that name through the shared listener.
                            mHotNearByFlowLayout.addView(createTagView(it.name as String), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    }

                    override fun onFinish() {
                        // Visibility follows the layout's child count, so a response without
                        // merchants leaves the section hidden.
                        if (mHotNearByFlowLayout.childCount == 0)
                            mHotNearByContainer.visibility = View.GONE
                        else
                            mHotNearByContainer.visibility = View.VISIBLE
                    }
                })
    }

}
