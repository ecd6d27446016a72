// Stand-in for lwkandroid ImagePicker (com.lwkandroid.imagepicker), not served by any registry: picks images through the system's
// picker (ImagePickerActivity) and returns them to the caller's onActivityResult as an ArrayList<ImageBean> under "ImageBeans".
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;

public class ImagePicker {

    private final boolean needCamera;
    private final ImagePickType pickType;
    private final int maxNum;

    private ImagePicker(Builder builder) {
        needCamera = builder.needCamera;
        pickType = builder.pickType;
        maxNum = builder.maxNum;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.EXTRA_NEED_CAMERA, needCamera)
                .putExtra(ImagePickerActivity.EXTRA_MAX_NUM, pickType == ImagePickType.SINGLE ? 1 : maxNum);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Builder {

        private boolean needCamera;
        private ImagePickType pickType = ImagePickType.SINGLE;
        private int maxNum = 9;

        public Builder needCamera(boolean needCamera) {
            this.needCamera = needCamera;
            return this;
        }

        public Builder pickType(ImagePickType pickType) {
            this.pickType = pickType;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        /**
         * The displayer is ignored here, while the library uses it to load the thumbnails shown in
         * its own picker screen.
         */
        public Builder displayer(GlideImagePickerDisplayer displayer) {
            return this;
        }

        public ImagePicker build() {
            return new ImagePicker(this);
        }
    }
}
