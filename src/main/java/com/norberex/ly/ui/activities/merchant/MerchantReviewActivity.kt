/*
 * Collects a customer's review of a merchant order and posts it: three star ratings, a text of at
 * least 15 characters and up to six photos. The merchant name, logo, amount, date and order id
 * arrive as intent extras written by the companion's startActivity. Star bars, the image picker
 * and the per-image delete buttons all update fields of the activity, and onSureClick reads those
 * fields. Before the review request is sent, any selected photos go through ImageUploader, and the
 * strings it returns are joined into one comma-separated parameter.
 */
package com.norberex.ly.ui.activities.merchant

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.trinea.android.common.util.ToastUtils
import com.bumptech.glide.Glide
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.norberex.ly.R
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.utils.ImageUploader
import com.lwkandroid.imagepicker.ImagePicker
import com.lwkandroid.imagepicker.data.ImageBean
import com.lwkandroid.imagepicker.data.ImagePickType
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.toBigDecimal
import com.dalvanix.okgogo.OKGoClient
import kotlinx.android.synthetic.main.activity_merchant_review.*
import java.math.BigDecimal
import java.util.LinkedList

class MerchantReviewActivity : BaseActivity() {
    /**
     * Indexed by star count minus one, so a bar reporting 1 to 5 maps to entries 0 to 4; a
     * reported 3 shows the middle entry.
     */
    private val mEnvironmentStarDesc = arrayOf("环境很差", "环境较差",
            "环境一般", "环境较好",
            "环境很好")
    private val mServiceStarDesc = arrayOf("服务很差", "服务较差",
            "服务一般", "服务较好",
            "服务很好")

    /**
     * Holds the currently shown photos, in the order they were added; its size drives the
     * six-photo cap and the picker limits.
     */
    private val selectedImages = LinkedList<ImageBean>()

    /**
     * -1 means not rated yet; onSureClick refuses to submit while any of these three is still -1.
     */
    private var mSynthesizeStar = -1
    private var mEnvironmentStar = -1
    private var mServiceStar = -1
    /**
     * These lateinit strings are set only in onCreate, from extras whose keys must match those
     * written in startActivity.
     */
    private lateinit var orderId: String
    private lateinit var mchCode: String
    private lateinit var mchLogo: String
    private lateinit var mchName: String
    private lateinit var expenseMoney: String
    private lateinit var reviewDate: String
    private lateinit var mLoadDialog: LoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_review)
        mLoadDialog = LoadDialog(this, false)

        orderId = intent.getStringExtra("orderId")
        mchCode = intent.getStringExtra("mchCode")
        mchName = intent.getStringExtra("mchName")
        mchLogo = intent.getStringExtra("mchLogo")
        expenseMoney = intent.getStringExtra("expenseMoney")
        reviewDate = intent.getStringExtra("reviewDate")

        Glide.with(this)
                .load(mchLogo)
                .placeholder(R.drawable.ic_placehoder)
                .into(mLogoImageView)
        mNameTextView.text = mchName
        mExpenseAmountTextView.text = "消费总额：$expenseMoney" + "元"
        mExpenseDateTextView.text = "消费时间：" + reviewDate

        mSynthesizeStarBar.setOnStarChangedListener { number ->
            mSynthesizeTextView.text = number.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
            mSynthesizeTextView.append(" 分")
            mSynthesizeStar = number.toInt()
        }
        mEnvironmentStarBar.setOnStarChangedListener { number ->
            mEnvironmentTextView.text = mEnvironmentStarDesc[number.toInt() - 1]
            mEnvironmentStar = number.toInt()
        }
        mServiceStarBar.setOnStarChangedListener { number ->
            mServiceTextView.text = mServiceStarDesc[number.toInt() - 1]
            mServiceStar = number.toInt()
        }
        mAddImageButton.setOnClickListener {
            onImageSelectClick()
        }
        mReviewButton.setOnClickListener {
            onSureClick()
        }
    }

    private fun onImageSelectClick() {
        // The cap is checked here, before any permission request, so a full list never opens the
        // picker.
        if (selectedImages.size == 6) {
            toast(this, "你已不能选择更多图片了")
        } else {
            // Below Android M, or when both permissions are already held, the picker opens
            // directly; otherwise it opens only from the granted callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !PermissionsUtil.allPermissionGranted(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                PermissionsUtil.requestPermission(this
                        , object : PermissionListener {
                    override fun permissionGranted(permissions: Array<out String>) {
                        // The picker limit is 6 minus the current count, so with 4 photos it
                        // allows 2 more; at 5 it switches to single pick.
                        ImagePicker.Builder()
                                .needCamera(true)
                                .pickType(if (selectedImages.size == 5) ImagePickType.SINGLE else ImagePickType.MUTIL)
                                .maxNum(6 - selectedImages.size)
                                .displayer(GlideImagePickerDisplayer())
                                .build()
                                .start(currentContext, 0x03)
                    }

                    override fun permissionDenied(permissions: Array<out String>) {
                        ToastUtils.show(applicationContext, "你未允许读写存储卡权限，不能选择照片，请先授权存储卡读写。")
                    }
                },
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            } else {
                ImagePicker.Builder()
                        .needCamera(true)
                        .pickType(if (selectedImages.size == 5) ImagePickType.SINGLE else ImagePickType.MUTIL)
                        .maxNum(6 - selectedImages.size)
                        .displayer(GlideImagePickerDisplayer())
                        .build()
                        .start(currentContext, 0x03)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 0x03 must match the request code passed to start in onImageSelectClick; results with any
        // other code or a non-OK result are ignored.
        if (requestCode == 0x03 && resultCode == Activity.RESULT_OK) {
            val bundle = data?.getParcelableArrayListExtra<ImageBean>("ImageBeans")
            if (bundle != null && !bundle.isEmpty()) {
                addSelectImage(bundle)
            }
        }
    }

    private fun addSelectImage(data: List<ImageBean>) {
        // map is used only for its side effects; each image gets its own inflated item view.
        data.map { imageBean ->
            val view = layoutInflater.inflate(R.layout.item_review_image,
                    mImagesFlowLayout, false)
            val mImageView = view.findViewById<ImageView>(R.id.mImageView)
            mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(this@MerchantReviewActivity)
                    .load(imageBean.imagePath)
                    .centerCrop()
                    .into(mImageView)
            val mDeleteButton = view.findViewById<ImageView>(R.id.mDeleteButton)
            mDeleteButton.setOnClickListener(onDeleteImageClick)
            // The item view carries its image; the delete button carries the item view
            view.setTag(imageBean)
            mDeleteButton.tag = view
            // Inserting at index 0 puts the newest photo first in the layout, while selectedImages
            // keeps them in the order they were added.
            mImagesFlowLayout.addView(view, 0)
            selectedImages.add(imageBean)
        }
    }

    /**
     * One listener serves every delete button; it follows the button tag to the item view and the
     * view tag to its ImageBean, so both tags must be set before a click.
     */
    private val onDeleteImageClick = View.OnClickListener { v ->
        val view = v.tag as View
        val path = view.tag as ImageBean
        // The ImageBean is removed from the list and its view from the layout, which frees a slot
        // below the six-photo cap.
        selectedImages.remove(path)
        mImagesFlowLayout.removeView(view)
    }

    fun onSureClick() {
        // Checks run in a fixed order: the three ratings, then non-empty text, then the
        // 15-character minimum; only the first failing check is shown.
        when {
            mSynthesizeStar == -1 -> toast(this, "请选择综合评分!")
            mEnvironmentStar == -1 -> toast(this, "请选择环境评分!")
            mServiceStar == -1 -> toast(this, "请选择服务评分!")
            else -> {
                val reviewContent = mReviewContentEditText.text.toString()
                when {
                    reviewContent.isEmpty() -> toast(this, "请输入评论内容!")
                    reviewContent.length < 15 -> toast(this, "评论至少15个字哟!")
                    else -> {
                        // The dialog stays up through the upload and is dismissed either in
                        // onUploadError or by submitReview's onFinish.
                        mLoadDialog.show()
                        if (!selectedImages.isEmpty()){
                            val images = LinkedList<String>()
                            // Only the local paths are uploaded; the strings ImageUploader returns
                            // are what the review request receives.
                            selectedImages.map {
                                images.add(it.imagePath)
                            }
                            ImageUploader().upload(images,object :ImageUploader.OnUploadListener{
                                override fun onUploadError() {
                                    mLoadDialog.dismiss()
                                    toast(this@MerchantReviewActivity,"图片上传失败,评论失败!")
                                }
                                override fun onUploadComplete(images: List<String>) {
                                    submitReview(images)
                                }
                            })
                        }else{
                            submitReview(null)
                        }
                    }
                }
            }
        }
    }

    private fun submitReview(images: List<String>?) {
        // Each string gets a trailing comma and the last one is then removed, so ["a","b"] becomes
        // "a,b"; a null or empty list leaves the builder empty.
        val imagesString = StringBuilder()
        images?.map {
            imagesString.append(it).append(",")
        }
        if (imagesString.isNotEmpty()){
            imagesString.deleteCharAt(imagesString.length-1)
        }
        // The text is read again from the edit box here, so edits made during an upload are what
        // get sent; an empty image string is sent as null.
        OKGoClient.create(MerchantService::class.java)
                .review(orderId, mReviewContentEditText.text.toString(), mSynthesizeStar, mEnvironmentStar
                        , mServiceStar, if (imagesString.isEmpty()){
                    null
                }else{
                    imagesString.toString()
                }).execute(object : JsonCallBack<BasicResult<String>>() {
                    // The exception message is shown as the toast; the dialog is still dismissed
                    // in onFinish.
                    override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                        toast(this@MerchantReviewActivity,e.message)
                    }
                    override fun onSuccess(result: BasicResult<String>?) {
                        toast(this@MerchantReviewActivity, "评论成功!")
                        // The screen closes only after a successful post, so after a failure the
                        // ratings and text remain for another try.
                        finish()
                    }

                    override fun onFinish() {
                        mLoadDialog.dismiss()
                    }
        })
    }

    companion object {
        fun startActivity(ctx: Context, orderId: String, mchCode: String, mchName: String,
                          expenseMoney: String, mchLogo: String, reviewDate: String) {
            // The extra keys written here must match those read in onCreate.
            val intent = Intent(ctx.applicationContext, MerchantReviewActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("mchCode", mchCode)
            intent.putExtra("mchName", mchName)
            intent.putExtra("mchLogo", mchLogo)
            intent.putExtra("expenseMoney", expenseMoney)
            intent.putExtra("reviewDate", reviewDate)
            ctx.startActivity(intent)
        }
    }
}
