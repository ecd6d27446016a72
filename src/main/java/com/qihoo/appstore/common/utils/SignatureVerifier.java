package com.qihoo.appstore.common.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;

public class SignatureVerifier {
   /**
    * True only when pkg is installed and every certificate it is signed with has the SHA-256
    * fingerprint expectedSha256 (hex, case ignored); false when either is missing.
    */
   public static boolean verify(String pkg, String expectedSha256) {
      if(TextUtils.isEmpty(pkg) || TextUtils.isEmpty(expectedSha256)) {
         return false;
      }
      try {
         PackageInfo info = AppContext.getContext().getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
         if(info.signatures == null || info.signatures.length == 0) {
            return false;
         }
         for(Signature s : info.signatures) {
            StringBuilder hex = new StringBuilder();
            for(byte b : MessageDigest.getInstance("SHA-256").digest(s.toByteArray())) {
               hex.append(String.format("%02x", b));
            }
            if(!hex.toString().equalsIgnoreCase(expectedSha256)) {
               return false;
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }
}
