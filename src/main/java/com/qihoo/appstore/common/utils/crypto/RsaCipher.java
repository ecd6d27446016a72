/*
 * Builds an RSA public key from a Base64 X.509 string and uses it to decrypt Base64 ciphertext
 * with PKCS#1 v1.5 padding, returning text. loadPublicKey must run before decrypt: it fills the
 * shared publicKey field, and on failure only prints the error and leaves the field unchanged.
 */
package com.qihoo.appstore.common.utils.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

    /**
     * Null until loadPublicKey succeeds; decrypt reads it on each call.
     */
    public PublicKey publicKey;
    public void loadPublicKey(String publicKeyString){
        try {
            publicKey = RsaCipher.parsePublicKey(publicKeyString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过X509编码的Key指令获得公钥对象
     */
    public static PublicKey parsePublicKey(String key) throws Exception {
        // Base64.DEFAULT accepts line breaks; malformed Base64 throws IllegalArgumentException,
        // which callers see as Exception.
        byte[] bytes = decodeBase64(key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509KeySpec);
    }

    /**
     *
     * @param data 需要解密的内容，BASE64 加密后的数据
     * @return 解密后的数据
     */
    public String decrypt(String data) {
        String decryptDec = null;
        try {
            // One RSA block per call, so the decoded input must not exceed the key size, such as
            // 256 bytes for a 2048-bit key, or doFinal throws and null is returned.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // With the public key, this recovers data that was encrypted with the matching private
            // key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decryptedData = cipher.doFinal(decodeBase64(data));
            // Bytes are read with the platform default charset, UTF-8 on Android.
            decryptDec = new String(decryptedData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } finally {
            // The return in finally discards any exception, unchecked ones too, so every failure
            // yields null.
            return decryptDec;
        }
    }

    /**
     * 解码一个使用  {@link android.util.Base64} 编码的字符串
     * @param string 字符串
     * @return 返回解码后的内容
     */
    public static byte[] decodeBase64(String string) {
        return Base64.decode(string, Base64.DEFAULT);
    }
}
