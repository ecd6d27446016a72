/*
 * Runs a search screen that keeps past search terms, newest first, as a JSON array in private
 * SharedPreferences. It shows those terms, and hot terms fetched from MallService, as tappable tag
 * views in two FlowLayouts. onCreate must load the stored list before any listener or
 * saveTagToHistory touches it. Every search, typed or tapped, opens TypedMallActivity with the
 * term in the "searchTag" extra.
 */
package com.norberex.ly.ui.activities.store

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.norberex.ly.R
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.toast
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.widget.FlowLayout
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils

import java.util.LinkedList

class SearchActivity : BaseActivity() {
    /**
     * Reads the trimmed text itself and ignores the view argument, so the editor action listener
     * can call it with null. A blank entry only shows a toast; otherwise the term is recorded,
     * TypedMallActivity opens and this screen finishes.
     */
    private val mOnSearchButtonClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val searchContent = findViewById<EditText>(R.id.mSearchEditText).text.toString().trim()
            if (TextUtils.isEmpty(searchContent)) {
                toast("请输入搜索内容!")
            } else {
                saveTagToHistory(searchContent)
                val intent = Intent(applicationContext, TypedMallActivity::class.java)
                intent.putExtra("searchTag", searchContent)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Shared by history and hot tag views, and the tapped TextView's text is the search term.
     * Unlike the button path, it neither records the term in history nor finishes this screen.
     */
    private val mOnSearchTagClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val tagView = v as TextView
            val intent = Intent(applicationContext, TypedMallActivity::class.java)
            intent.putExtra("searchTag", tagView.text)
            startActivity(intent)
        }
    }

    private lateinit var sharedPref: SharedPreferences

    /**
     * Parsed from preferences in onCreate, so it must not be read before then.
     */
    private lateinit var searchTagHistoryList: LinkedList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mall_search)

        sharedPref = getSharedPreferences(SearchActivity.TAG, Context.MODE_PRIVATE)
        // A missing entry falls back to an empty JSON array, so the first launch yields an empty
        // list.
        val historyJson = sharedPref.getString(KEY_HISTORY, "[]")
        searchTagHistoryList = JSONObject.parseObject<LinkedList<String>>(
                historyJson, object : TypeReference<LinkedList<String>>() {

        })

        findViewById<TextView>(R.id.mSearchButton).setOnClickListener(mOnSearchButtonClickListener)
        findViewById<EditText>(R.id.mSearchEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a search, but returning true marks
                // every editor action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mOnSearchButtonClickListener.onClick(null)
                }
                return true
            }

        })
        findViewById<ImageView>(R.id.mClearSearchHistoryImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                clearHistorySearchTag()
            }
        })
        // With nothing stored the history section is hidden; otherwise one tag is added per stored
        // term, in list order.
        if (searchTagHistoryList.isEmpty()) {
            findViewById<LinearLayout>(R.id.mSearchHistoryContainer).visibility = View.GONE
        } else {
            initSearchRecentlyTags()
        }
        loadHotSearchTags()
    }

    /**
     * Moves an existing term to the front instead of duplicating it, then caps the list at 50 by
     * dropping the oldest entry. For example, [a, b, c] with "b" becomes [b, a, c], and a full
     * list grows to 51 before its last item is removed. The whole list is rewritten as JSON each
     * time.
     */
    private fun saveTagToHistory(searchTag: String) {
        if (searchTagHistoryList.contains(searchTag)) {
            searchTagHistoryList.remove(searchTag)
        }
        searchTagHistoryList.add(0, searchTag)
        if (searchTagHistoryList.size > 50) {
            searchTagHistoryList.removeLast()
        }
        sharedPref.edit().putString(KEY_HISTORY, JSONObject.toJSONString(searchTagHistoryList)).apply()
    }

    /**
     * Clears storage, the in-memory list and the on-screen tags, then hides the history section,
     * while the hot tags stay as they are.
     */
    private fun clearHistorySearchTag() {
        sharedPref.edit().putString(KEY_HISTORY, "[]").apply()
        searchTagHistoryList.clear()
        findViewById<FlowLayout>(R.id.mSearchRecentlyTagsFlowLayout).removeAllViews()
        findViewById<LinearLayout>(R.id.mSearchHistoryContainer).visibility = View.GONE
    }

    private fun initSearchRecentlyTags() {
        searchTagHistoryList.forEach {
            val tagView = createTagView(it)
            findViewById<FlowLayout>(R.id.mSearchRecentlyTagsFlowLayout).addView(tagView)
        }
    }

    /**
     * Padding comes from AutoUtils.getPercentWidthSize, so it scales with screen width.
     */
    private fun createTagView(searchTag: String): View {
        val tv = TextView(applicationContext)
        tv.setTextColor(Color.parseColor("#333333"))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tv.gravity = Gravity.CENTER
        tv.setBackgroundResource(R.drawable.selector_trans_bg)
        tv.setPadding(AutoUtils.getPercentWidthSize(25),
                AutoUtils.getPercentWidthSize(17),
                AutoUtils.getPercentWidthSize(25),
                AutoUtils.getPercentWidthSize(17))
        tv.isClickable = true
        tv.setOnClickListener(mOnSearchTagClickListener)
        tv.text = searchTag
        return tv
    }

    private fun loadHotSearchTags() {
        val mallService = OKGoClient.create(MallService::class.java)
        mallService.getHotSearchTags().cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(object : JsonCallBack<BasicListResult<String>>() {
                    // The hot section is made INVISIBLE, so it still takes its space in the
                    // layout.
                    override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<String>>) {
                        toast(e.message)
                        findViewById<LinearLayout>(R.id.mHotSearchTagContainer).visibility = View.INVISIBLE
                    }

                    override fun onSuccess(response: Response<BasicListResult<String>>, result: BasicListResult<String>) {
                        val hotSearchTagList = result.data
                        // An empty result adds nothing and leaves the section's visibility
                        // unchanged. Otherwise tags are appended to the hot FlowLayout and the
                        // section is shown.
                        if (!hotSearchTagList.isEmpty()) {
                            hotSearchTagList.forEach {
                                val tagView = createTagView(it)
                                findViewById<FlowLayout>(R.id.mSearchHotTagsFlowLayout).addView(tagView)
                            }
                            findViewById<LinearLayout>(R.id.mHotSearchTagContainer).visibility = View.VISIBLE
                        }
                    }
                })
    }


    companion object {

        /**
         * TAG, the class's simple name, also names the SharedPreferences file, and KEY_HISTORY is
         * the key for the JSON history array.
         */
        val TAG = SearchActivity::class.java.simpleName
        var KEY_HISTORY = "history"
    }
}
