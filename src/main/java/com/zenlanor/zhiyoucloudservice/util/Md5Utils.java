/*
 * Computes the MD5 digest of a string's default-charset bytes and returns it as 32 lowercase hex
 * characters, or an empty string if the platform lacks MD5.
 */
package com.zenlanor.zhiyoucloudservice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 32位MD5加密
     * @param content -- 待加密内容
     * @return
     */
    public static String md5(String content) {

        try {
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(content.getBytes());
            //获得密文
            byte[] md = mdInst.digest();
            //把密文转换成十六进制的字符串形式
            StringBuffer md5Str = new StringBuffer();
            int tmp;
            int i=0;
            for(i=0;i<md.length;i++){
                tmp=md[i];
                if(tmp<0){
                    // Java bytes are signed, and adding 256 maps them to 0 to 255; for example, -1
                    // becomes 255 and prints as ff.
                    tmp+=256;
                }
                // Values below 16 give a single hex digit, so a zero is prepended to keep two per
                // byte; for example, 10 becomes 0a.
                if(tmp<16){
                    md5Str.append("0");
                }
                md5Str.append(Integer.toHexString(tmp));
            }

            return md5Str.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }

}
