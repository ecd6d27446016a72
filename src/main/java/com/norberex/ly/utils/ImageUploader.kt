/*
 * Uploads a list of local images to Qiniu storage in three chained stages: compress resizes each
 * file into the app's image cache on an io thread, loadQNToken fetches an upload token from the
 * app's API, and uploadImages sends the compressed files one at a time. The result reaches
 * OnUploadListener, either as onUploadComplete with the storage keys in upload order or as
 * onUploadError. The fields i and uploadImages hold the progress of the current run and are reset
 * when uploading starts, so overlapping calls on one instance share them.
 */
package com.norberex.ly.utils

import com.norberex.ly.Application
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.User
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.dalvanix.framework.common.ImageUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.util.LinkedList
import java.util.Locale

class ImageUploader {

    // index of the image currently being uploaded
    var i : Int = 0
    /**
     * Holds the key of each uploaded file in order. This same list object is passed to
     * onUploadComplete.
     */
    val uploadImages = LinkedList<String>()

    fun upload(images: List<String>, listener: OnUploadListener) {
        compress(images, object : Observer<List<String>> {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onNext(value: List<String>) {
                // Only the compressed copies go on to the token request, not the original paths.
                loadQNToken(value, listener)
            }
            override fun onError(e: Throwable) {
                listener.onUploadError()
            }
            override fun onComplete() {}
        })
    }

    private fun compress(images: List<String>, observer: Observer<List<String>>) {
        Observable.create<List<String>> {

            val cacheDir = File(Application.instance.LOCAL_IMAGE_CACHE_PATH)
            if (!cacheDir.exists()) cacheDir.mkdirs()

            val compressedImages = LinkedList<String>()

            for (i in images.indices) {
                val image = images[i]
                // Files are named by their index, so upload_0.jpg from an earlier run is reused
                // and overwritten rather than created again.
                val target = File(Application.instance.LOCAL_IMAGE_CACHE_PATH, "upload_$i.jpg")
                if (!target.exists()) target.createNewFile()
                val targetPath = target.absolutePath
                val result = ImageUtils.compressAndSaveImage(image, targetPath, 480, 800, 200)
                if (result) compressedImages.add(targetPath)
                else {
                    // A failed compression stops the loop at that image and reports an error,
                    // which reaches onError in upload and then onUploadError.
                    it.onError(Exception("图片压缩失败!"))
                    break
                }
            }

            it.onNext(compressedImages)

        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    private fun loadQNToken(images: List<String>, listener: OnUploadListener) {

        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.qiniuToken
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicResult<String>>() {
                    override fun onFailed(type: Int, e: Throwable?, value: BasicResult<String>?) {
                        listener.onUploadError()
                    }

                    override fun onSuccess(value: BasicResult<String>) {
                        uploadImages(images, value.data, listener)
                    }
                })
    }

    private fun uploadImages(images: List<String>, token: String, listener: OnUploadListener) {

        // These are reset so that a later call on the same instance starts from the first image
        // with an empty key list.
        i = 0
        uploadImages.clear()

        // With no images, completion is reported at once with an empty list and no upload is
        // started.
        if (images.isEmpty()) {
            listener.onUploadComplete(uploadImages)
            return
        }

        // The same handler object is reused for every file, so uploads run strictly one after
        // another. For three images, i goes 0, 1, 2 and onUploadComplete fires after the third
        // upload succeeds.
        uploadImage(images[i], token, object : UpCompletionHandler {
            override fun complete(key: String, respInfo: ResponseInfo, jsonData: JSONObject?) {
                // A failed response ends the chain. Keys already added stay in uploadImages, and
                // compressed files not yet uploaded are not deleted.
                if (respInfo.isOK) {

                    uploadImages.add(key)
                    // Only a file that uploaded successfully is deleted from the cache.
                    File(images[i]).delete()

                    if (i == images.size - 1) {
                        listener.onUploadComplete(uploadImages)
                    } else {
                        uploadImage(images[++i], token, this)
                    }

                } else listener.onUploadError()
            }
        })

    }

    private fun uploadImage(path: String, token: String,
                            handler: UpCompletionHandler) {
        // A new configuration and UploadManager are built for every file. The chunk size is 256 *
        // 1024 = 262144 bytes and the put threshold is twice that.
        val config = Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(RetrofitUtil.QINIU_ZONE)
                .build()
        val uploadManager = UploadManager(config)
        // The storage key is the user's id followed by the current time in milliseconds; for
        // example, id 42 at 1234 ms gives 42_1234.png. This is the key that complete later
        // receives.
        val filename = String.format(Locale.getDefault(), "%s_%d.png", User.get().id, System.currentTimeMillis())
        uploadManager.put(path, filename, token, handler, null)
    }

    /**
     * onUploadError can come from compression, from the token request or from an upload response.
     */
    interface OnUploadListener {
        fun onUploadComplete(images: List<String>)
        fun onUploadError()
    }

}
