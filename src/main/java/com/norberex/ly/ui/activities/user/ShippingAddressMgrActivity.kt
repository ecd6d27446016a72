/*
 * Lists the user's shipping addresses, fetched from the server every time the screen resumes so
 * that edits made on the add/modify screen show up on return. When launched with the "select"
 * extra, a tap returns the tapped address as the result. Otherwise taps, long presses and the edit
 * icon all open AddOrModifyShippingAddressActivity with that address. On leaving, result code 6
 * tells the caller that the list is empty or that its "selectedAddress" extra is no longer listed.
 */
package com.norberex.ly.ui.activities.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.Address
import com.norberex.ly.ui.dialog.LoadDialog
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.context.BaseActivity
import com.zhy.autolayout.utils.AutoUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_shipping_address_mgr.*

class ShippingAddressMgrActivity : BaseActivity() {
    // True when the caller wants an address picked and returned rather than edited.
    private var select: Boolean = false
    // The address the caller currently holds; back navigation checks whether it still appears in
    // the loaded list.
    private var selectedAddress: Address? = null
    // One listener is shared by every row's edit icon; the row's address is read back from the
    // view tag set in buildView.
    private val mOnEditButtonClick = View.OnClickListener { v ->
        val address = v.tag as Address
        val intent = Intent(applicationContext, AddOrModifyShippingAddressActivity::class.java)
        intent.putExtra("data", address)
        startActivity(intent)
    }


    private val adapter = object : BasicAdapter<Address>() {
        override fun buildView(position: Int, convertView: View?, parent: ViewGroup, data: Address): View {
            // Rows are recycled: a view is inflated and auto-sized only when none is handed in,
            // and every bind resets the tag, listener and texts so no address from a previous row
            // remains.
            var convertView = convertView
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_receiver_address)
                AutoUtils.autoSize(convertView)
            }
            val mEditButton = getViewFromViewHolder<ImageView>(convertView, R.id.mEditButton)
            mEditButton.tag = data
            mEditButton.setOnClickListener(mOnEditButtonClick)

            val mNameTextView = getViewFromViewHolder<TextView>(convertView, R.id.mNameTextView)
            mNameTextView.text = data.name

            val mPhoneNumberTextView = getViewFromViewHolder<TextView>(convertView, R.id.mPhoneNumberTextView)
            mPhoneNumberTextView.text = data.phone

            val mDetailedAddressTextView = getViewFromViewHolder<TextView>(convertView, R.id.mDetailedAddressTextView)
            val sbAddress = StringBuilder(data.province)
            // City is skipped when it equals the province, so province P, city P, zone Z and
            // address A render as PZA rather than PPZA.
            if (data.city != null && data.city != data.province) {
                sbAddress.append(data.city)
            }
            sbAddress.append(data.zone).append(data.address)
            mDetailedAddressTextView.text = sbAddress

            return convertView!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping_address_mgr)
        select = intent.getBooleanExtra("select", false)
        selectedAddress = intent.getParcelableExtra<Address>("selectedAddress")
        mLoadDialog = LoadDialog(this, false)
        val headerView = View(applicationContext)
        // A blank 40-unit spacer header is added as a non-selectable item; it occupies list
        // position 0, which is why every item listener below subtracts 1 before calling
        // adapter.getItem.
        headerView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(40))
        mListView.addHeaderView(headerView, null, false)
        mListView.adapter = adapter
        mListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (select) {
                val address = adapter.getItem(position - 1)
                val intent = Intent()
                intent.putExtra("data", address)
                // In select mode the tapped address goes back under the "data" extra with
                // RESULT_OK and the screen closes.
                setResult(RESULT_OK, intent)
                finish()
            } else {
                val address = adapter.getItem(position - 1)
                val intent = Intent(applicationContext, AddOrModifyShippingAddressActivity::class.java)
                intent.putExtra("data", address)
                startActivity(intent)
            }
        }

        mListView.setOnItemLongClickListener { _, _, position, _ ->
            val address = adapter.getItem(position - 1)
            val intent = Intent(applicationContext, AddOrModifyShippingAddressActivity::class.java)
            intent.putExtra("data", address)
            startActivity(intent)
            // Returning true consumes the long press so the normal click handler does not also
            // run.
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here, not only in onCreate, refreshes the list after returning from adding or
        // editing an address.
        loadAddress()
    }

    override fun onBackPressed() {
        // Result 6 is set when the list is empty or the caller's selected address is no longer
        // contained; otherwise no result is set before finishing.
        if (!adapter.isEmpty) {
            if (selectedAddress != null && !adapter.contain(selectedAddress!!)) {
                setResult(6)
            }
        } else {
            setResult(6)
        }
        finish()
    }

    // The toolbar back button applies the same result rule as the hardware back key.
    override fun onBackClick(v: View?) {
        if (!adapter.isEmpty) {
            if (selectedAddress != null && !adapter.contain(selectedAddress!!)) {
                setResult(6)
            }
        } else {
            setResult(6)
        }
        finish()
    }

    override fun onRightClick(v: View?) {
        // Adding is refused once five addresses are listed.
        if (adapter.count >= 5) {
            ToastUtils.show(applicationContext, R.string.toast_too_many_address)
            return
        }
        val intent = Intent(applicationContext, AddOrModifyShippingAddressActivity::class.java)
        startActivity(intent)
    }

    private lateinit var mLoadDialog: LoadDialog

    private fun loadAddress() {
        mLoadDialog.show()
        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.address
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the callbacks update the adapter and dialog from the UI thread.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BasicResultHandlerObserver<BasicListResult<Address>>() {
            override fun onFailed(type: Int, e: Throwable, value: BasicListResult<Address>?) {
                ToastUtils.show(applicationContext, e.message)
            }

            override fun onSuccess(value: BasicListResult<Address>) {
                // Clearing before addAll replaces the list rather than appending to it, since this
                // runs on every resume.
                adapter.clear()
                adapter.addAll(value.data)
            }

            // The loading dialog shown at the start of loadAddress is dismissed here on
            // completion.
            override fun onComplete() {
                mLoadDialog.dismiss()
            }
        })
    }
}
