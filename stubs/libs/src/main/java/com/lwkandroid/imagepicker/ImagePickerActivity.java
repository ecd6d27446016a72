// Stand-in for lwkandroid ImagePicker (com.lwkandroid.imagepicker), not served by any registry: a transparent activity that opens the
// system's image picker (with the camera offered beside it when asked), copies the picks to local files and returns them as ImageBeans.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lwkandroid.imagepicker.data.ImageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    static final String EXTRA_NEED_CAMERA = "imagepicker.needCamera";
    static final String EXTRA_MAX_NUM = "imagepicker.maxNum";
    /** The result extra the callers read. */
    static final String RESULT_KEY = "ImageBeans";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_NUM, 1) > 1);
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(EXTRA_NEED_CAMERA, false)) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(chooser, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<ImageBean> images = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = getIntent().getIntExtra(EXTRA_MAX_NUM, 1);
            try {
                // Picks past the maximum are dropped without notice, as the system picker has no
                // count limit; the library's own grid stops selection at the maximum instead.
                for (int i = 0; i < uris.size() && images.size() < max; i++) {
                    images.add(new ImageBean(copyToFile(uris.get(i), i)));
                }
                // The camera, asked for no output file, hands back a small picture in "data".
                Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
                // A camera shot arrives only as the small preview bitmap here, while the library
                // has the camera write a full-size photo to a file.
                if (uris.isEmpty() && photo instanceof Bitmap) {
                    File file = newFile(0);
                    try (OutputStream out = new FileOutputStream(file)) {
                        ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    images.add(new ImageBean(file.getPath()));
                }
            } catch (IOException e) {
                images.clear();
            }
        }
        // An intent even when nothing was picked: some callers take the result's data as non-null.
        Intent result = new Intent().putParcelableArrayListExtra(RESULT_KEY, images);
        setResult(images.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }

    private String copyToFile(Uri uri, int index) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newFile(index);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    private File newFile(int index) {
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
    }
}
