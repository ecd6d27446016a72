/*
 * Lists one mall's navigation content, which IndexDataPresenter loads for the mall id passed in
 * the intent, and reloads it on pull-to-refresh. init binds the adapter to an empty list and asks
 * the presenter for data. The presenter answers through refreshContentView, which stops the
 * spinner and hands the new list to the adapter.
 */
package com.norberex.ly.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.norberex.ly.R
import com.norberex.ly.mvp.model.NavigationContentModel
import com.norberex.ly.mvp.presenter.IndexDataPresenter
import com.norberex.ly.mvp.view.IIndexDataView
import com.norberex.ly.ui.adapter.IndexDataListAdapter
import com.dalvanix.framework.context.BaseActivity

import kotlinx.android.synthetic.main.a_shopping_mall.*

class ShoppingMallActivity : BaseActivity(), IIndexDataView, SwipeRefreshLayout.OnRefreshListener {


    private var presenter: IndexDataPresenter?=null
    private var indexDataListAdapter: IndexDataListAdapter?=null //列表
    private var contentModelList: List<NavigationContentModel>  = mutableListOf()
    // Read from the "mallid" and "title" intent extras. Without a mall id, no load request is ever
    // made.
    private var mallid:String?=null
    private var title:String?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_shopping_mall)
        init()

    }

    fun init(){
        title=intent.getStringExtra("title")
        mallid=intent.getStringExtra("mallid")

        mTitleBar?.setTitleText(title)

        presenter= IndexDataPresenter(this,this)
        this.swipeRefreshLayout!!.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.index_nav_bg), Color.BLUE, Color.GREEN)


        // The adapter starts with the empty list and is filled later through setDataList.
        indexDataListAdapter = IndexDataListAdapter(this, contentModelList)
        val linearLayoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.layoutManager=linearLayoutManager
        recyclerView.adapter = indexDataListAdapter

        // The refresh listener is attached and the first load is requested only if the adapter is
        // still empty at this point.
        if(indexDataListAdapter!!.itemCount == 0){
            swipeRefreshLayout.setOnRefreshListener(this)
            mallid?.let { presenter?.getNavigationContent(it) }
        }




    }

    override fun onBackClick(v: View) {
        finish()
    }

    override fun onRefresh() {
        // Pull-to-refresh repeats the same request for the same mall id.
        mallid?.let { presenter?.getNavigationContent(it) }
    }

    override fun refreshContentView(naviList: List<NavigationContentModel>) {
        // Stops the refresh spinner whether this result came from the first load or from a pull.
        swipeRefreshLayout.isRefreshing = false
        refreshItemView(naviList);


    }

    fun refreshItemView(itemList:List<NavigationContentModel>){

        indexDataListAdapter?.setDataList(itemList)
        // The whole list is redrawn, because the replacement can differ in length and content.
        indexDataListAdapter?.notifyDataSetChanged()
    }



}
