/*
 * Routes scanned QR text by its shape. Web addresses go through a confirmation dialog to the
 * browser. JSON objects carrying qrCodeType are dispatched by type, and type 1001 opens
 * MerchantPayActivity_ prefilled from the payload. Anything else shows a toast saying the code
 * can't be recognised. handleQRCode is the only entry point, and the two private handlers run on
 * the caller's context.
 */
package com.norberex.ly.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.norberex.ly.ui.activities.merchant.MerchantPayActivity_;
import com.dalvanix.framework.common.JsonUtils;

public class QRCodeHandler {

    /**
     * 处理二维码内容
     */
    public static void handleQRCode(final Context ctx, String qrCodeContent) {
        // Empty text or a null context returns silently, with no toast.
        if (TextUtils.isEmpty(qrCodeContent) || ctx == null) {
            return ;
        }

        // 是网址
        if (qrCodeContent.startsWith("http://") || qrCodeContent.startsWith("https://")) {
            final String website = qrCodeContent;
            handlerWebsite(ctx, website);
        } else if ((qrCodeContent.startsWith("{") && qrCodeContent.endsWith("}"))
                || (qrCodeContent.startsWith("[") && qrCodeContent.endsWith("]"))) {
            // Text that is merely bracketed like JSON gets parsed here; a malformed body, or an
            // array that cannot fill a JSONObject, throws and ends in the same toast as unknown
            // content.
            try {
                JSONObject qrCodeObjet = new JsonUtils().getGson().fromJson(qrCodeContent, JSONObject.class);
                if (null != qrCodeObjet && qrCodeObjet.containsKey("qrCodeType"))
                    handlerTTXQRCode(ctx, qrCodeObjet);
                else
                    ToastUtils.show(ctx.getApplicationContext(), "该二维码无法识别!");
            } catch (Exception e) {
                ToastUtils.show(ctx.getApplicationContext(), "该二维码无法识别!");
            }
        } else {
            ToastUtils.show(ctx.getApplicationContext(), "该二维码无法识别!");
        }
    }

    /**
     * Only the positive button opens the address, through an ACTION_VIEW intent; the negative
     * button just dismisses the dialog.
     */
    private static void handlerWebsite(final Context ctx, final String website) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("是否用浏览器打开该网址?");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(website));
                ctx.startActivity(intent);
            }
        });
        builder.setNegativeButton("", null);
        builder.show();
    }

    private static void handlerTTXQRCode(final Context ctx, JSONObject qrCodeObject) {
        int qrCodeType = qrCodeObject.getIntValue("qrCodeType");
        // Only type 1001 is handled; any other qrCodeType falls through with no feedback to the
        // user.
        switch (qrCodeType) {
            case 1001: // 商家二维码
                MerchantPayActivity_.intent(ctx)
                        .merchantCode(qrCodeObject.getString(""))
                        .merchantName(qrCodeObject.getString(""))
                        .money(qrCodeObject.getString("tranAmount"))
                        .start();
                break;
        }
    }
}
