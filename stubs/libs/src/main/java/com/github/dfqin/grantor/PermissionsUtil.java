// Stand-in for grantor (com.github.dfqin.grantor): the served 2.5 lacks allPermissionGranted. Checks and requests runtime permissions.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

public class PermissionsUtil {

    static final SparseArray<PermissionListener> LISTENERS = new SparseArray<>();
    private static int nextKey;

    public static boolean allPermissionGranted(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Answers at once when all are held; otherwise PermissionActivity asks the user and answers. */
    public static void requestPermission(Context context, PermissionListener listener, String[] permissions) {
        if (allPermissionGranted(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        int key = ++nextKey;
        LISTENERS.put(key, listener);
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_KEY, key)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The form Kotlin callers use with the permissions listed one by one. */
    public static void requestPermission(Context context, PermissionListener listener, String permission, String... more) {
        String[] all = new String[more.length + 1];
        all[0] = permission;
        System.arraycopy(more, 0, all, 1, more.length);
        requestPermission(context, listener, all);
    }
}
