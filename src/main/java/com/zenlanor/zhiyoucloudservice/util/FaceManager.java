/*
 * Turns emoticon codes written as bracketed names into inline images. assets/face.txt holds one
 * JSON object whose values are the bracketed codes and whose keys are image file names under
 * face/default. getFaceMap reads it in either direction. buildSpannable finds each code in the
 * text, loads its image, scales it to the text size and covers the code with an ImageSpan. The
 * single instance also keeps maxLength, the longest code length, cached in shared preferences.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceManager {
    private static volatile FaceManager instance = null;

    public int maxLength;

    /**
     * Static and assigned by the constructor, so every method reads assets through the context
     * given when the instance was built.
     */
    public static Context context;

    private FaceManager(Context ctx) {
        this.context = ctx;
        SharedPreferences sp=context.getSharedPreferences("data", Context.MODE_PRIVATE);
        int max = sp.getInt("maxlength", 0);
        // A stored 0 means the length has not been computed yet, so the constructor scans every
        // code and stores the longest length. If face.txt is empty or unreadable the result is
        // again 0, and the scan repeats on the next construction.
        if(max==0) {
            Map<String, String> faceMap = getFaceMap(1);
            Set<String> keys = faceMap.keySet();

            Iterator<String> iterator = keys.iterator();
            int max_temp = 0;
            while (iterator.hasNext()){
                String key = iterator.next();
                if(key.length()>max_temp){
                    max_temp=key.length();
                }
            }
            this.maxLength=max_temp;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("maxlength", maxLength);
            editor.commit();// 提交修改
            Log.i("TTT", "MAXlENGTH=" + maxLength);
        }else{
            this.maxLength=max;
            Log.i("TTT", "else MAXlENGTH=" + maxLength);
        }
    }

    public static FaceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FaceManager.class) {
                instance = new FaceManager(context);
            }
        }
        return instance;
    }

    /**
     * Type 1 maps code to file name; any other value maps file name to code. Read or parse errors
     * are printed and the entries gathered so far are returned, so the map can be empty.
     */
    public Map<String, String> getFaceMap(int type) {
        // 用1表示key:[表情] value:表情_id查找
        Map<String, String> map = new HashMap<String, String>();
        try {
            // 从assets目录下扫描表情
            InputStream is = context.getAssets().open("face.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // readLine drops line breaks, so the JSON must still parse with its lines joined.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            br.close();
            try {

                JSONObject json = new JSONObject(buffer.toString());
                Iterator<String> iterator = json.keys();
                String key = null;
                String value = "";
                try {
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        if (type == 1) {
                            value = json.getString(key);
                            // A code listed under two files collapses to one entry here, and the
                            // file read later wins.
                            map.put(value, key);
                        } else {
                            map.put(key, json.getString(key));
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return map;

    }

    public SpannableStringBuilder buildSpannable(CharSequence text, float textSize) {
        if (text != null) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
            // 正则
            String regix = "\\[[\u4e00-\u9fa5]*\\w*\\]";
            Pattern patten = Pattern.compile(regix);
            Matcher matcher = patten.matcher(text);
            while (matcher.find()) {

                String name = matcher.group();
                // The map is rebuilt from the asset for every match found.
                Map<String, String> map = getFaceMap(1);
                // 通过匹配得到的字符串查找表情图片文件名
                String fileName = map.get(name);
                try {
                    // The cast binds to textSize alone: a size of 40.5 becomes 40, scale is 520,
                    // and the bitmap is scaled to 130 by 130 pixels.
                    int scale=(int)textSize*13;
                    // 获取图片
                    InputStream is=context.getAssets().open("face/default/"+fileName);
                    Bitmap bmp=BitmapFactory.decodeStream(is);
                    is.close();
                    Bitmap bmpSmall = Bitmap.createScaledBitmap(bmp, scale/4, scale/4, true);
                    // 用一个ImageSpan来包装bitmap
                    ImageSpan imageSpan = new ImageSpan(context, bmpSmall);
                    // 计算该图片名字的长度，也就是要替换的字符串的长度
                    int end = matcher.start() + name.length();
                    // 将该图片替换字符串中规定的位置中
                    spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return spannableString;

        }
        return null;
    }
}
