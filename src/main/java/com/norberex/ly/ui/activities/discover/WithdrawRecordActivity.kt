/*
 * Shows the user's withdraw records as a paged list with pull-to-refresh and load-more. onCreate
 * sets up the list and its listeners, then starts the first load. loadData asks the API for a page
 * chosen from mPageInfo. Its observer replaces or adds to the adapter's rows, saves the new page
 * info and sets the condition layout to empty, error or normal. It then closes the load dialog and
 * ends the refresh.
 */
package com.norberex.ly.ui.activities.discover

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.WithdrawRecord
import com.norberex.ly.ui.adapter.DiscoverWithdrawRecordAdapter
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.ui.widget.ConditionLayout_
import com.norberex.ly.ui.widget.RightImageNavigationBar
import com.norberex.ly.utils.PageUtil
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.completeRefresh
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.autolayout.utils.AutoUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WithdrawRecordActivity : BaseActivity() {
    private val adapter = DiscoverWithdrawRecordAdapter()
    // 状态
    private var mPageInfo: BasicPagedListResult.ListWrapper<*> = BasicPagedListResult.ListWrapper<Any>()
    /**
     * Created in onCreate before the first loadData call, because the observer's onComplete
     * dismisses it.
     */
    private lateinit var mLoadDialog: LoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refresh_list)

        findViewById<RightImageNavigationBar>(R.id.mNavigatorView).setTitleText(R.string.withdraw_record)

        mLoadDialog = LoadDialog(this, false)

        // A blank header 30 pixels tall puts a gap above the first record. It is added before the
        // adapter is set, which older ListView versions require.
        findViewById<ListView>(R.id.mListView).addHeaderView(View(applicationContext).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30)
        })

        findViewById<ListView>(R.id.mListView).adapter = adapter
        findViewById<ListView>(R.id.mListView).setSelector(R.drawable.selector_white_bg)
        findViewById<ListView>(R.id.mListView).dividerHeight = AutoUtils.getPercentHeightSize(14)

        // Pull-to-refresh loads from the start. A successful response clears the old rows.
        findViewById<SmartRefreshLayout>(R.id.mRefreshView).setOnRefreshListener {
            loadData(true)
        }

        // Load-more keeps the current rows and adds the next page below them.
        findViewById<SmartRefreshLayout>(R.id.mRefreshView).setOnLoadmoreListener {
            loadData(false)
        }

        //重试
        findViewById<ConditionLayout_>(R.id.mConditionLayout).setOnClickListener {
            mLoadDialog.show()
            loadData(true)
        }

        mLoadDialog.show()
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        // The request runs on the IO scheduler, and its result is handled on the main thread so
        // the observer can touch views.
        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.getDiscoverWithdrawRecord(PageUtil.getPage(refresh, mPageInfo))
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicPagedListResult<WithdrawRecord>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicPagedListResult<WithdrawRecord>?) {
                        ToastUtils.show(this@WithdrawRecordActivity.applicationContext, e.message)
                        // If there are no rows, the error state for the throwable is shown. If
                        // rows are already there, they stay visible with the normal state.
                        if (adapter.isEmpty()) {
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setConditionByThrowable(e)
                        } else {
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Init)
                        }
                    }

                    override fun onSuccess(value: BasicPagedListResult<WithdrawRecord>) {
                        // Clearing waits for a successful response, so a failed refresh keeps the
                        // rows already shown.
                        if (refresh) adapter.clear()

                        // Saving the new page info lets the next load-more ask for the page after
                        // this one.
                        mPageInfo = value.data

                        val mListProject = mPageInfo.data
                        adapter.addAll(mListProject as MutableList<WithdrawRecord>)

                        // The Empty state appears only when no rows are left after the merge, such
                        // as a refresh that returns nothing.
                        if (adapter.isEmpty()) {
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Empty)
                        } else {
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Init)
                        }
                    }

                    override fun onComplete() {
                        // Closes the load dialog and stops the refresh or load-more animation.
                        mLoadDialog.dismiss()
                        findViewById<SmartRefreshLayout>(R.id.mRefreshView).completeRefresh()
                    }
                })
    }
}
