/*
 * Shows a book list in a three-column grid inside a pull-to-refresh layout, loading it through
 * BookPresenter, which gets this fragment as its view and is answered through refreshListView.
 * That method rebuilds the shared bookList into up to two sections, each led by a title item, and
 * hands it to BookListAdapter via refreshItemView. Title items fill a whole grid row through the
 * span lookup, while books sit three to a row. initData calls presenter, so initPresenter must
 * have set it by then.
 */
package com.norberex.ly.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater

import com.norberex.ly.R
import com.norberex.ly.mvp.model.BookListModel
import com.norberex.ly.mvp.model.BookModel
import com.norberex.ly.mvp.presenter.BookPresenter
import com.norberex.ly.mvp.view.IBookView
import com.norberex.ly.ui.adapter.BookListAdapter
import com.norberex.ly.ui.widget.RecyclerSpaceDivider
import kotlinx.android.synthetic.main.f_book.*

class BookFragment : BaseFragment<BookPresenter>(), IBookView,
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        fun newInstance(): BookFragment {
            val fragment = BookFragment()
            return fragment
        }
    }

    private var bookListAdapter: BookListAdapter? = null
    // Backing list for the adapter; refreshListView clears and refills this same instance rather
    // than assigning a new one.
    private var bookList: MutableList<BookModel> = ArrayList()

    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?) {
        setContentView(inflater, R.layout.f_book)
    }

    override fun initPresenter() {
        presenter = BookPresenter(fActivity, this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(fActivity, R.color.index_nav_bg),
            Color.BLUE,
            Color.GREEN
        )
        bookListAdapter = BookListAdapter(fActivity, bookList)
        //线性布局
        val linearLayoutManager = LinearLayoutManager(
            fActivity,
            LinearLayoutManager.VERTICAL,
            false
        )

        //网格布局
        //设置布局管理器
        val gridLayoutManager = GridLayoutManager(
            context,
            3,
            GridLayoutManager.VERTICAL,
            false
        )
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        //添加自定义分割线
        val dividerColor = ContextCompat.getColor(context!!, R.color.general_background)
        val divider =
            RecyclerSpaceDivider(10, dividerColor)
        recyclerView.addItemDecoration(divider)
        recyclerView.adapter = bookListAdapter

        // Title rows claim all spanCount columns so each section header stands on its own row;
        // e.g. a header at position 0 returns 3, and the next three books return 1 each and share
        // the second row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (bookListAdapter!!.isTitle(position)) {
                    gridLayoutManager.spanCount
                } else {
                    1
                }
            }
        }

        // Each new view gets the refresh listener; the first load is started only when the
        // adapter has no items.
        swipeRefreshLayout.setOnRefreshListener(this)
        if (bookListAdapter!!.itemCount == 0) {
            presenter.getBookList()
        }

    }

    // A swipe repeats the same presenter request as the first load; the spinner is turned off
    // again in refreshListView.
    override fun onRefresh() {
        presenter.getBookList()
    }

    // Rebuilds the list as optional sections: with 2 history books and 3 novels it becomes header
    // "-1", h1, h2, header "0", n1, n2, n3, seven items in all; with no history the "0" header
    // comes first, and if both lists are null or empty the grid ends up empty.
    override fun refreshListView(bookListModel: BookListModel) {
        swipeRefreshLayout.isRefreshing = false
        if (bookList.isNotEmpty()) {
            bookList.clear()
        }
        val readHistory = bookListModel.readHistory
        if (readHistory != null && readHistory.isNotEmpty()) {
            bookList.add(0, BookModel("-1", "最近阅读"))
            bookList.addAll(readHistory)
        }
        val novelList = bookListModel.novelList
        if (novelList != null && novelList.isNotEmpty()) {
            if (bookList.isEmpty())
                bookList.add(0, BookModel("0", "最新推荐"))
            else
                bookList.add(BookModel("0", "最新推荐"))
            bookList.addAll(novelList)
        }
        refreshItemView(bookList)
    }

    /**
     * 处理recycleView显示
     */
    fun refreshItemView(itemList: List<BookModel>) {
        // Hands the list over and then redraws every item, since no finer change notification is
        // sent.
        bookListAdapter?.setDataList(itemList)
        bookListAdapter?.notifyDataSetChanged()
    }

}
