/*
 * Encrypts a string with an RSA public key. The key arrives as Base64 text, is decoded to X.509
 * bytes, rebuilt as a PublicKey and handed to a PKCS#1-padded RSA cipher. decodeBase64 is the
 * shared first step and can also be called alone.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AesUtils {


    /**
     * Base64 byte解码
     *
     * @param base64Data 要解码的Base64字符串
     * @return 已解码的byte[]
     */
    public static byte[] decodeBase64(String base64Data){
        return Base64.decode(base64Data,Base64.NO_WRAP);
    }
    /**
     * RSA公钥加密
     *
     * @param content   加密字符串
     * @param publicKey 公钥
     * @return 密文
     * @throws Exception 加密过程中的异常信息
     */
    public static byte[] rsaEncrypt(String content, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //base64编码的公钥
        byte[] decoded = decodeBase64(publicKey);
        PublicKey pubKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(decoded));
        //RSA加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // getBytes uses the platform default charset. With PKCS#1 padding the plaintext may be at
        // most the key size in bytes minus 11, for example 245 bytes for a 2048-bit key; longer
        // input makes doFinal fail.
        return cipher.doFinal(content.getBytes());
    }

}
