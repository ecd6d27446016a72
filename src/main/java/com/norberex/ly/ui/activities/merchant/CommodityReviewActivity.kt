/*
 * Collects a product review for one order, made of three star ratings, a text of at least 15
 * characters and up to six photos, and posts it through MallService. Order details arrive as
 * Intent extras written by the companion starter and read back under the same keys in onCreate.
 * Star listeners store ratings in fields that start at -1. Photo picking goes through a permission
 * check, and the picker returns through onActivityResult; chosen images are kept both in
 * selectedImages and as views in the flow layout. Submission validates the input, uploads any
 * photos first, then calls submitReview, which dismisses the loading dialog when the request ends.
 */
package com.norberex.ly.ui.activities.merchant

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.bumptech.glide.Glide
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.norberex.ly.R
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.StarBar
import com.norberex.ly.utils.ImageUploader
import com.lwkandroid.imagepicker.ImagePicker
import com.lwkandroid.imagepicker.data.ImageBean
import com.lwkandroid.imagepicker.data.ImagePickType
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.toBigDecimal
import com.dalvanix.framework.widget.FlowLayout
import com.dalvanix.okgogo.OKGoClient

import java.math.BigDecimal
import java.util.LinkedList

/**
 *    Desc:              商品评论页面
 */
class CommodityReviewActivity : BaseActivity() {
    /**
     * Both caption arrays are indexed by star count minus one, so a rating of 3 shows the third
     * entry; the five entries cover ratings 1 to 5.
     */
    private val mEnvironmentStarDesc = arrayOf("物流很差", "物流较差", "物流一般", "物流还好", "物流很好")
    private val mServiceStarDesc = arrayOf("质量很差", "质量较差", "质量一般", "质量还好", "质量很好")
    /**
     * Holds the photos now chosen: onImageSelectClick caps it at six, and onSureClick uploads its
     * paths. It must stay in step with the item views in the flow layout.
     */
    private val selectedImages = LinkedList<ImageBean>()

    /**
     * -1 means the user has not touched that star bar yet; onSureClick refuses to submit while any
     * of the three is still -1.
     */
    private var mSynthesizeStar = -1
    private var mLogisticsStar = -1
    private var mMassStar = -1

    /**
     * Assigned from Intent extras in onCreate; reading any of these lateinit fields before then
     * throws.
     */
    private lateinit var orderId: String
    private lateinit var expenseMoney: String
    private lateinit var commodityLogo: String
    private lateinit var commodityName: String
    private lateinit var reviewDate: String
    private lateinit var mLoadDialog: LoadDialog

    companion object {
        /**
         * @param orderId         订单号
         * @param commodityLogo   商品logo图片
         * @param commodityName   商品名
         * @param expenseMoney    消费金额
         * @param reviewDate      购买时间
         */
        fun startActivity(ctx: Context, orderId: String,
                          commodityName: String,
                          expenseMoney: String,
                          commodityLogo: String,
                          reviewDate: String) {
            // The extra keys written here must match the strings onCreate reads back; renaming
            // only one side leaves that field unset.
            val intent = Intent(ctx.applicationContext, CommodityReviewActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("commodityName", commodityName)
            intent.putExtra("commodityLogo", commodityLogo)
            intent.putExtra("expenseMoney", expenseMoney)
            intent.putExtra("reviewDate", reviewDate)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_review)
        // Built once and reused: onSureClick shows it, and either the upload error branch or
        // submitReview's onFinish dismisses it.
        mLoadDialog = LoadDialog(this, false)
        orderId = intent.getStringExtra("orderId")
        commodityName = intent.getStringExtra("commodityName")
        commodityLogo = intent.getStringExtra("commodityLogo")
        expenseMoney = intent.getStringExtra("expenseMoney")
        reviewDate = intent.getStringExtra("reviewDate")
        Glide.with(this)
                .load(commodityLogo)
                .placeholder(R.drawable.ic_placehoder)
                .into(findViewById(R.id.mLogoImageView) as ImageView)
        (findViewById(R.id.mNameTextView) as TextView).text = commodityName
        (findViewById(R.id.mExpenseAmountTextView) as TextView).text = "消费总额：${expenseMoney}元"
        (findViewById(R.id.mExpenseDateTextView) as TextView).text = "购买时间：$reviewDate"
        (findViewById(R.id.mSynthesizeStarBar) as StarBar).setOnStarChangedListener(object : StarBar.OnStarChangedListener {
            // Shows the raw rating rounded half-up to one decimal plus a score suffix, so 4.25
            // displays as 4.3. The stored score truncates, so 3.5 is displayed as 3.5 but kept as
            // 3.
            override fun onStarChanged(number: Float) {
                (findViewById(R.id.mSynthesizeTextView) as TextView).text = number.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                (findViewById(R.id.mSynthesizeTextView) as TextView).append(" 分")
                mSynthesizeStar = number.toInt()
            }
        })
        (findViewById(R.id.mLogisticsStarBar) as StarBar).setOnStarChangedListener(object : StarBar.OnStarChangedListener {
            // Picks this bar's caption from mEnvironmentStarDesc and stores the whole-star value
            // that onSureClick checks.
            override fun onStarChanged(number: Float) {
                (findViewById(R.id.mEnvironmentTextView) as TextView).text = mEnvironmentStarDesc[number.toInt() - 1]
                mLogisticsStar = number.toInt()
            }
        })
        (findViewById(R.id.mMassStarBar) as StarBar).setOnStarChangedListener(object : StarBar.OnStarChangedListener {
            // Same pattern as the logistics bar, using the mServiceStarDesc captions and storing
            // the value into mMassStar.
            override fun onStarChanged(number: Float) {
                (findViewById(R.id.mServiceTextView) as TextView).text = mServiceStarDesc[number.toInt() - 1]
                mMassStar = number.toInt()
            }
        })
        (findViewById(R.id.mAddImageButton) as ImageView).setOnClickListener(
                { _ -> onImageSelectClick() })
        (findViewById(R.id.mReviewButton) as TextView).setOnClickListener(
                { _ -> onSureClick() })
    }

    /**
     * Three cases are checked in order: six photos already chosen, missing runtime permissions on
     * Android 6.0 and later, or permissions already held. The picker allows at most 6 minus the
     * current count. With 2 chosen, up to 4 more can be picked in multi mode; with 5 chosen, it
     * switches to single mode with a limit of 1.
     */
    private fun onImageSelectClick() {
        when {
            selectedImages.size == 6 -> toast(this, "你已不能选择更多图片了")
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !PermissionsUtil.allPermissionGranted(applicationContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA) -> {
                // The picker opens only after both storage and camera permissions are granted; a
                // denial just shows a toast and leaves the selection unchanged.
                PermissionsUtil.requestPermission(this, object : PermissionListener {
                    override fun permissionGranted(permissions: Array<out String>) {
                        // Request code 3 here must match the check in onActivityResult, or the
                        // picked images are ignored.
                        ImagePicker.Builder()
                                .needCamera(true)
                                .pickType(if (selectedImages.size == 5) { ImagePickType.SINGLE } else { ImagePickType.MUTIL })
                                .maxNum(6 - selectedImages.size)
                                .displayer(GlideImagePickerDisplayer())
                                .build()
                                .start(currentContext, 3)
                    }

                    override fun permissionDenied(permissions: Array<out String>) {
                        ToastUtils.show(applicationContext,
                                "你未允许读写存储卡权限，不能选择照片，请先授权存储卡读写。")
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            }
            else -> {
                ImagePicker.Builder()
                        .needCamera(true)
                        .pickType(if (selectedImages.size == 5) { ImagePickType.SINGLE } else { ImagePickType.MUTIL })
                        .maxNum(6 - selectedImages.size)
                        .displayer(GlideImagePickerDisplayer())
                        .build()
                        .start(currentContext, 3)
            }
        }
    }

    /**
     * Accepts only results with request code 3 and RESULT_OK. The picker's list is read under the
     * "ImageBeans" key, and a null or empty list adds nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((requestCode == 3) && (resultCode == Activity.RESULT_OK)) {
            val resultList = data?.getParcelableArrayListExtra<ImageBean>("ImageBeans")
            if (resultList != null && (!resultList.isEmpty())) {
                addSelectImage(resultList)
            }
        }
    }

    /**
     * Each picked image gets an item view inserted at index 0 of the flow layout, so later picks
     * appear first, and is appended to selectedImages. Tags link the pieces: the delete button's
     * tag is its item view, and the item view's tag is the ImageBean.
     */
    private fun addSelectImage(data: List<ImageBean>) {
        data.forEach { it ->
            val view = layoutInflater.inflate(R.layout.item_review_image, findViewById(R.id.mImagesFlowLayout) as FlowLayout, false)
            val mImageView = view.findViewById(R.id.mImageView) as ImageView
            mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(this)
                    .load(it.imagePath)
                    .centerCrop()
                    .into(mImageView)
            val mDeleteButton = view.findViewById(R.id.mDeleteButton) as ImageView
            // All delete buttons share one listener, which finds its item view and image only
            // through these tags, so both tag assignments are required.
            mDeleteButton.setOnClickListener(onDeleteImageClick)
            view.tag = it
            mDeleteButton.tag = view
            (findViewById(R.id.mImagesFlowLayout) as FlowLayout).addView(view, 0)
            selectedImages.add(it)
        }
    }

    /**
     * Initialized at construction, so it already exists when addSelectImage attaches it. It
     * removes the image from selectedImages and its view from the layout, which frees a slot for
     * onImageSelectClick.
     */
    private val onDeleteImageClick = View.OnClickListener {
        val view = it.tag as View
        val path = view.tag as ImageBean
        selectedImages.remove(path)
        (findViewById(R.id.mImagesFlowLayout) as FlowLayout).removeView(view)
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: the overall,
     * logistics and quality ratings, then empty text, then text shorter than 15 characters. So 14
     * characters is rejected and 15 is accepted.
     */
    fun onSureClick() {
        when {
            mSynthesizeStar == -1 -> {
                toast(this, "请选择综合评分!")
                return
            }
            mLogisticsStar == -1 -> {
                toast(this, "请选择物流评分!")
                return
            }
            mMassStar == -1 -> {
                toast(this, "请选择质量评分!")
                return
            }
            else -> {
                val reviewContent = (findViewById(R.id.mReviewContentEditText) as EditText)
                        .text.toString()
                when {
                    reviewContent.isEmpty() -> {
                        toast(this, "请输入评论内容!")
                        return
                    }
                    reviewContent.length < 15 -> {
                        toast(this, "评论至少15个字哟!")
                        return
                    }
                    else -> {
                        // From here the dialog stays up until one of the asynchronous paths ends.
                        // With photos, their local paths are uploaded first and submitReview
                        // receives the list the uploader reports; without photos it receives null.
                        mLoadDialog.show()
                        if (!selectedImages.isEmpty()) {
                            val images = LinkedList<String>()
                            selectedImages.forEach { it ->
                                images.add(it.imagePath)
                            }
                            ImageUploader().upload(images, object : ImageUploader.OnUploadListener {
                                // An upload failure ends the flow here without calling
                                // submitReview, so the dialog must be dismissed in this branch.
                                override fun onUploadError() {
                                    mLoadDialog.dismiss()
                                    toast(this@CommodityReviewActivity, "图片上传失败,评论失败!")
                                }

                                override fun onUploadComplete(images: List<String>) {
                                    submitReview(images)
                                }
                            })
                        } else {
                            submitReview(null)
                        }
                    }
                }
            }
        }
    }

    private fun submitReview(images: List<String>?) {
        // Joins the uploaded paths with commas and drops the trailing one, so ["a", "b"] becomes
        // "a,b". A null or empty list leaves the builder empty, and null is then sent as the
        // images argument.
        val imagesString = StringBuilder()
        images?.forEach { it -> imagesString.append(it).append(",") }
        if (imagesString.isNotEmpty()) {
            imagesString.deleteCharAt(imagesString.length - 1)
        }
        // Sends the order id, the review text read again from the edit box at this moment, the
        // score arguments and the joined image string.
        val service = OKGoClient.create(MallService::class.java) as MallService
        service.review(orderId,
                (findViewById(R.id.mReviewContentEditText) as EditText).text.toString(),
                mSynthesizeStar,
                mLogisticsStar,
                mMassStar,
                if (imagesString.isEmpty()) { null } else { imagesString.toString() })
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    // On success a toast is shown and the screen closes; the dialog is left to
                    // onFinish.
                    override fun onSuccess(result: BasicResult<String>?) {
                        toast(this@CommodityReviewActivity, "评论成功!")
                        finish()
                    }

                    // Runs after both success and error, so it pairs with the show in onSureClick
                    // for every request that reaches the server call.
                    override fun onFinish() {
                        mLoadDialog.dismiss()
                    }

                    // Errors only show the exception message; the activity stays open with its
                    // inputs, so the user can submit again.
                    override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                        toast(this@CommodityReviewActivity, e.message)
                    }
                })
    }
}
