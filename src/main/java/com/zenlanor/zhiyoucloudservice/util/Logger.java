/*
 * Writes to the Android log only while the static enabled flag is set, and the flag is false by
 * default. Messages longer than 4000 characters are split into 4000-character chunks, each logged
 * under the base tag with its start offset appended.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.util.Log;

public class Logger {

    public static boolean enabled = false;

    public static void info(String msg) {
        // msg must not be null while logging is enabled, since its length is read first.
        if (enabled) {
            if (msg.length() > 4000) {
                // For a 9000-character message the tags are mlog0, mlog4000 and mlog8000, and the
                // last chunk holds 1000 characters.
                for (int i = 0; i < msg.length(); i += 4000) {
                    if (i + 4000 < msg.length()){
                        Log.i("mlog" + i, msg.substring(i, i + 4000));
                    } else{
                        Log.i("mlog" + i, msg.substring(i, msg.length()));
                    }
                }
            } else{
                Log.i("mlog", msg);
            }
        }
    }

    /**
     * Like info, under the given tag.
     */
    public static void info(String tag, String msg) {
        // This overload logs the message whole, without splitting, however long it is.
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            if (msg.length() > 4000) {
                for (int i = 0; i < msg.length(); i += 4000) {
                    if (i + 4000 < msg.length()){
                        Log.e("mlog" + i, msg.substring(i, i + 4000));
                    } else{
                        Log.e("mlog" + i, msg.substring(i, msg.length()));
                    }
                }
            } else{
                Log.e("mlog", msg);
            }
        }
    }

    public static void error(String key, String msg) {
        if (enabled) {
            if (msg.length() > 4000) {
                for (int i = 0; i < msg.length(); i += 4000) {
                    if (i + 4000 < msg.length()){
                        Log.e(key + i, msg.substring(i, i + 4000));
                    } else{
                        Log.e(key + i, msg.substring(i, msg.length()));
                    }
                }
            } else{
                Log.e(key, msg);
            }
        }
    }

}
