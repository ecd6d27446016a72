// Stand-in for grantor (com.github.dfqin.grantor): a transparent activity that asks for the permissions and reports to the listener.
package com.github.dfqin.grantor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionActivity extends Activity {

    static final String EXTRA_KEY = "grantor.key";
    static final String EXTRA_PERMISSIONS = "grantor.permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int key = getIntent().getIntExtra(EXTRA_KEY, 0);
        PermissionListener listener = PermissionsUtil.LISTENERS.get(key);
        PermissionsUtil.LISTENERS.remove(key);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (listener != null) {
            // An interrupted request comes back empty and counts as refused.
            if (permissions.length == 0) {
                listener.permissionDenied(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
            } else if (denied.isEmpty()) {
                listener.permissionGranted(permissions);
            } else {
                // A refusal goes straight to the listener in this stub. In grantor's default
                // request, a refusal first brings up a dialog that offers to open the app's
                // settings.
                listener.permissionDenied(denied.toArray(new String[0]));
            }
        }
        finish();
    }
}
