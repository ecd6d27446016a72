/*
 * Lets the user create a shipping address, or edit or delete one passed in as the "data"
 * parcelable extra. onCreate starts loading the province, city and county list from the city.json
 * asset on an IO thread into an AddressPicker. If an address was passed, onCreate also fills the
 * form with it. Both that prefill and the picker's listener store the region in provinceString,
 * cityString and zoneString and show it as one joined text. Saving checks every field, then calls
 * add or update depending on whether address is null; the right navigation button deletes the
 * passed address.
 */
package com.norberex.ly.ui.activities.user

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import cn.addapp.pickers.listeners.OnLinkageListener
import cn.addapp.pickers.picker.AddressPicker
import cn.trinea.android.common.util.ResourceUtils
import cn.trinea.android.common.util.ToastUtils
import com.alibaba.fastjson.JSONObject
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.Address
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.RightImageNavigationBar
import com.dalvanix.framework.common.StringUtils
import com.dalvanix.framework.context.BaseActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AddOrModifyShippingAddressActivity : BaseActivity() {

    /**
     * Null means add mode and non-null means edit mode; it is set once in onCreate from the intent
     * and decides the request, the success toast and whether delete is offered.
     */
    private var address: Address? = null

    /**
     * Created in onCreate before any request can start; it is shown before each network call and
     * dismissed in onComplete.
     */
    private lateinit var mLoadDialog: LoadDialog

    /**
     * These three region names are what gets sent to the server; they come either from the edited
     * address or from the latest picker selection.
     */
    private var provinceString: String? = null
    /**
     * Assigned only when loadCities delivers its parsed list on the main thread; onSSQClick does
     * nothing until the load has finished.
     */
    private lateinit var picker: AddressPicker
    private var cityString: String? = null
    /**
     * Example: picking province X, city X and county Y shows "XY"; picking city Z instead shows
     * "XZY".
     */
    private val mOnLinkageListener = object : OnLinkageListener {
        override fun onAddressPicked(province: Province?, city: City?, county: County?) {
            // The non-null assertions assume the picker always reports all three levels.
            provinceString = province!!.areaName
            cityString = city!!.areaName
            zoneString = county!!.areaName
            // The city is left out when it has the province's name
            val sb = StringBuilder(provinceString!!)
            if (cityString != null && cityString != provinceString) {
                sb.append(cityString)
            }
            sb.append(zoneString)
            // This joined text is what onSureButtonClick checks for emptiness, not the three
            // stored strings.
            findViewById<TextView>(R.id.mProvincesCityAndAreaTextView).text = sb
        }
    }
    private var zoneString: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_or_modify_shipping_address)

        mLoadDialog = LoadDialog(this, false)

        // Started before the intent is read, so the asset parse runs in parallel with the form
        // prefill.
        loadCities()

        address = intent.getParcelableExtra("data")

        if (address == null) {
            // With no address there is no id to delete, and onRightClick dereferences address, so
            // the delete button is hidden.
            findViewById<RightImageNavigationBar>(R.id.mNavigationBar).setRightButtonVisible(View.INVISIBLE)
        } else {
            findViewById<EditText>(R.id.mConsigneeEditText).apply {
                setText(address!!.name)
            }

            provinceString = address!!.province
            cityString = address!!.city
            zoneString = address!!.zone

            // Same joining rule as the picker listener; this assumes the passed address has a
            // non-null province.
            val sb = StringBuilder(provinceString!!)
            if (cityString != null && cityString != provinceString) {
                sb.append(cityString)
            }
            sb.append(zoneString)
            findViewById<TextView>(R.id.mProvincesCityAndAreaTextView).also {
                it.text = sb
            }
            findViewById<EditText>(R.id.mDetailedAddressEditText).also {
                it.setText(address!!.address)
            }
            findViewById<EditText>(R.id.mPostcodeEditText).also {
                it.setText(address!!.zipCode)
            }
            findViewById<EditText>(R.id.mPhoneNumberEditText).also {
                it.setText(address!!.phone)
            }
        }

        findViewById<FrameLayout>(R.id.mProvincesCityAndAreaSelectButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSSQClick()
            }
        })
        findViewById<TextView>(R.id.mSaveAddressButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSureButtonClick()
            }
        })
    }

    /**
     * Reads and parses the asset on the IO scheduler and emits a single list; the picker is built
     * on the main thread.
     */
    private fun loadCities() {
        val observable = Observable.create(object : ObservableOnSubscribe<List<Province>> {
            override fun subscribe(observableEmitter: ObservableEmitter<List<Province>>) {
                val citiesString = ResourceUtils.geFileFromAssets(applicationContext, "city.json")
                val data: List<Province> = JSONObject.parseArray(citiesString, Province::class.java)
                observableEmitter.onNext(data)
            }
        })

        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<Province>> {
                override fun accept(provinces: List<Province>) {
                    // The cast requires the parsed list to be an ArrayList, which is the type
                    // AddressPicker takes.
                    picker = AddressPicker(currentContext, provinces as ArrayList<Province>)
                    picker.setOnLinkageListener(mOnLinkageListener)
                    picker.setCanLoop(false)
                    picker.setWheelModeEnable(true)
                    // Weights add up to 1: province 25%, city and county 37.5% each.
                    picker.setColumnWeight(0.25f, 0.375f, 0.375f)
                }
            })
    }

    /**
     * When a region is already known from the prefill or an earlier pick, the wheels open on it
     * instead of on their defaults.
     */
    internal fun onSSQClick() {
        if (!::picker.isInitialized) {
            return
        }
        if (!TextUtils.isEmpty(provinceString)) {
            picker.setSelectedItem(provinceString, cityString, zoneString)
        }
        picker.show()
    }

    /**
     * Fields are checked in form order: consignee, region, detail, postcode, phone presence, then
     * phone format. The first failure shows a toast and returns before any request is made.
     */
    internal fun onSureButtonClick() {
        // The trim predicate strips spaces and control characters from both ends, so input made
        // only of blanks counts as empty.
        val consignee = findViewById<EditText>(R.id.mConsigneeEditText).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(consignee)) {
            ToastUtils.show(applicationContext, R.string.toast_input_receiving_name)
            return
        }
        // The displayed region text is empty only until a region has been prefilled or picked.
        val ssq = findViewById<TextView>(R.id.mProvincesCityAndAreaTextView).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(ssq)) {
            ToastUtils.show(applicationContext, R.string.toast_select_ssq)
            return
        }
        val addressString = findViewById<EditText>(R.id.mDetailedAddressEditText).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(addressString)) {
            ToastUtils.show(applicationContext, R.string.toast_input_address_detail)
            return
        }
        val postcode = findViewById<EditText>(R.id.mPostcodeEditText).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(postcode)) {
            ToastUtils.show(applicationContext, R.string.toast_input_postcode)
            return
        }
        val phone = findViewById<EditText>(R.id.mPhoneNumberEditText).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(applicationContext, R.string.toast_input_phone_number)
            return
        }
        if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(applicationContext, R.string.toast_phone_number_format_error)
            return
        }

        // Stays visible until onComplete dismisses it.
        mLoadDialog.show()
        val api = RetrofitUtil.createApi(Apis::class.java)


        val observable =
            if (address == null) {
                // The final "0" argument is passed the same way for add and update.
                api.addAddress(consignee, provinceString, cityString, zoneString, addressString, postcode, phone, "0")
            } else {
                // Update identifies the record by the id of the address passed in.
                api.updateAddress(this.address!!.id, consignee, provinceString, cityString, zoneString, addressString, postcode, phone, "0")
            }


        observable
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasicResultHandlerObserver<BasicResult<Any>>() {
                // Only the error message is shown; the activity stays open so the user can correct
                // the input and save again.
                override fun onFailed(type: Int, e: Throwable?, value: BasicResult<Any>?) {
                    ToastUtils.show(applicationContext, e!!.message)
                }

                // The toast wording follows the mode, then the screen closes.
                override fun onSuccess(value: BasicResult<Any>?) {
                    if (address == null) {
                        ToastUtils.show(applicationContext, R.string.toast_address_add_successful)
                    } else {
                        ToastUtils.show(applicationContext, R.string.toast_address_update_successful)
                    }
                    finish()
                }

                // Dismissing here matches the show call made before the request.
                override fun onComplete() {
                    mLoadDialog.dismiss()
                }
            })
    }

    // The right navigation button deletes the address being edited
    override fun onRightClick(v: View?) {
        // The address is non-null here only because the button is hidden in add mode.
        mLoadDialog.show()
        val api = RetrofitUtil.createApi(Apis::class.java)
        // Only the id is sent; nothing in the form is read for a delete.
        val observable = api.deleteAddress(address!!.id)
        observable
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasicResultHandlerObserver<BasicResult<Any>>() {
                override fun onFailed(type: Int, e: Throwable, value: BasicResult<Any>) {
                    ToastUtils.show(applicationContext, e.message)
                }

                // On success the screen closes after the toast.
                override fun onSuccess(value: BasicResult<Any>) {
                    ToastUtils.show(applicationContext, R.string.toast_address_delete_successful)
                    finish()
                }

                override fun onComplete() {
                    mLoadDialog.dismiss()
                }
            })
    }

}
