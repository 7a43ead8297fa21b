/*
 * Stores and reads simple values in one private SharedPreferences file, cmservice_data. put picks
 * the typed editor method from the value's runtime type, and get picks the typed getter from the
 * default's type. Every write ends in EditorCompat.apply, which calls apply where it exists and
 * otherwise commits.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SpUtils {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "cmservice_data";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context 上下文
     * @param key     键
     * @param object  值
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            // Integers, booleans, floats and longs keep their own type; a Double or Short matches
            // none of these and falls to the string branch.
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text, so reading it back needs a String
            // default; a null value fails here on toString.
            editor.putString(key, object.toString());
        }

        EditorCompat.apply(editor);
    }

    public static void put(Context context, Map<String, Object> datas) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // All entries go into one editor and are written together by the single apply below.
        for(Map.Entry<String,Object> entry : datas.entrySet()){
            String key = entry.getKey();
            Object object = entry.getValue();

            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                editor.putString(key, object.toString());
            }
        }

        EditorCompat.apply(editor);
    }

    /**
     * 根据文件名获取文件内容的key对应的值
     *
     * @param context          上下文
     * @param key              键
     * @param defaultOject 默认值
     * @return 值
     */
    public static Object get(Context context, String key, Object defaultOject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The stored type must match the default's type, since SharedPreferences throws
        // ClassCastException when a key holds another type; for example, an int read with a String
        // default.
        if (defaultOject instanceof String) {
            return sp.getString(key, (String) defaultOject);
        } else if (defaultOject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultOject);
        } else if (defaultOject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultOject);
        } else if (defaultOject instanceof Float) {
            return sp.getFloat(key, (Float) defaultOject);
        } else if (defaultOject instanceof Long) {
            return sp.getLong(key, (Long) defaultOject);
        }

        // A null default, or a default of any other type, returns null without reading the file.
        return null;
    }

    /**
     * 删除某个key对应的值值
     *
     * @param context 上下文
     * @param key     key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorCompat.apply(editor);
    }

    /**
     * 删除Prefrences文件里面的所有内容
     *
     * @param context 上下文
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Empties only the cmservice_data file, not other preference files.
        editor.clear();
        EditorCompat.apply(editor);
    }

    private static class EditorCompat {
        /**
         * Looked up once, when the nested class is first used, and reused for every write.
         */
        private static final Method APPLY_METHOD = findApply();

        private static Method findApply() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                // apply exists from API 9 on; on older platforms getMethod throws, the field stays
                // null, and commit is used instead.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            // Reached when apply is absent or its reflective call failed, so the edit is still
            // written, synchronously.
            editor.commit();
        }
    }
}
