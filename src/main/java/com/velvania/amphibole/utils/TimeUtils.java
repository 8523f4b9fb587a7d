package com.velvania.amphibole.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * How long ago {@code updated} (seconds since the epoch) was: "just now" under a minute, then
     * minutes, hours and days; from 30 days on, the date itself.
     */
    public static String stringFromInterval(long updated) {
        long seconds = System.currentTimeMillis() / 1000 - updated;
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            return seconds / 60 + " minutes ago";
        } else if (seconds < 86400) {
            return seconds / 3600 + " hours ago";
        } else if (seconds < 30 * 86400) {
            return seconds / 86400 + " days ago";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(updated * 1000));
    }
}
