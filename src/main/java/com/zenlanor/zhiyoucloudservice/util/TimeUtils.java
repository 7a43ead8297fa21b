package com.zenlanor.zhiyoucloudservice.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Texts for epoch-millisecond times (device time zone) and millisecond durations.
 */
public class TimeUtils {

    /**
     * For example "2026-12-16 14:05:09".
     */
    public static String formatDateTime(long millis) {
        return formatWithFormat(millis, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The time of day, for example "09:05".
     */
    public static String formatHourMinute(long millis) {
        return formatWithFormat(millis, new SimpleDateFormat("HH:mm"));
    }

    public static String formatWithFormat(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    /**
     * Hours, minutes and seconds, leading zero units left out: 3798825 gives "1小时3分18秒",
     * 65000 gives "1分5秒", anything under a second "0秒".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        return sb.append(seconds % 60).append("秒").toString();
    }
}
