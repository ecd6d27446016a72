/*
 * Update prompt that shows a new version's name and notes and lets the user download it or
 * decline. newInstance packs the version data into arguments, onCreate unpacks them and sets
 * cancelability, onCreateDialog builds the alert, and onClick carries out the choice. For a forced
 * update, both buttons finish the activity and those below it with the same affinity, the positive
 * button only after starting the download. Declining an optional update increments a stored
 * counter that stops at 3.
 */
package com.norberex.ly.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.norberex.ly.R;
import com.norberex.ly.api.VersionManager;
import com.norberex.ly.bean.AppVersion;
import com.norberex.ly.utils.SharedPrefsUtil;

/**
 * The lint check is suppressed because newInstance uses a constructor that takes an argument; the
 * system recreates the fragment through the no-arg one.
 */
@SuppressLint("ValidFragment")
public class UpdateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateInfo;
    private boolean isFocusUpdating;
    private VersionManager versionManager;

    public UpdateDialogFragment() {
    }

    /**
     * versionManager lives only in this field and is not in the arguments, so a recreated fragment
     * loses it and closes.
     */
    private UpdateDialogFragment(VersionManager versionManager) {
        this.versionManager = versionManager;
    }

    public static UpdateDialogFragment newInstance(VersionManager versionManager, AppVersion appVersion) {
        UpdateDialogFragment dialogFragment = new UpdateDialogFragment(versionManager);
        Bundle bundle = new Bundle();
        bundle.putInt("versionCode", appVersion.getVersionCode());
        bundle.putString("versionName", appVersion.getVersionName());
        bundle.putString("downloadUrl", appVersion.getDownloadUrl());
        bundle.putString("updateInfo", appVersion.getVersionDescribe());
        // getIsForce must be non-null. Only the exact string "1" marks a forced update; any other
        // value gives an optional one.
        bundle.putBoolean("isFocusUpdating", appVersion.getIsForce().equals("1"));
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionCode = getArguments().getInt("versionCode");
        versionName = getArguments().getString("versionName");
        downloadUrl = getArguments().getString("downloadUrl");
        updateInfo = getArguments().getString("updateInfo");
        isFocusUpdating = getArguments().getBoolean("isFocusUpdating");
        // A forced update can't be closed with the back key.
        setCancelable(!isFocusUpdating);
        if (versionManager == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("发现新版本" + versionName);
        builder.setMessage(updateInfo);
        builder.setPositiveButton(R.string.sure, this);
        // A forced update swaps the cancel button for a quit button, because declining closes the
        // app's activities rather than just the dialog.
        if (isFocusUpdating) {
            builder.setNegativeButton(R.string.quit, this);
        } else {
            builder.setNegativeButton(R.string.cancel, this);
        }
        Dialog dialog = builder.create();
        // Outside touches never close the alert, whatever the fragment's cancelable flag is.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The download request is made before anything closes, so a forced update still
                // starts the download before the activities finish.
                versionManager.download(downloadUrl);
                dialog.dismiss();
                if (isFocusUpdating) {
                    getActivity().finishAffinity();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (isFocusUpdating) {
                    getActivity().finishAffinity();
                } else {
                    // The count rises only while it is below 3, so successive declines store 1, 2,
                    // 3 and then stay at 3.
                    int count = SharedPrefsUtil.getInt(getActivity(), "not_upgrade_count", 0);
                    if (count < 3) {
                        count++;
                        SharedPrefsUtil.putInt(getActivity(), "not_upgrade_count", count);
                    }
                    dialog.dismiss();
                }
                break;
        }
    }

}
