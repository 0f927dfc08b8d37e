/*
 * Static helpers for showing postings: parsing feed dates and turning them into "time ago" text,
 * making HTML clickable, formatting byte counts and reading raw resources. timeAgo is built on
 * parseDate, so an empty or unreadable date counts as time 0 in both.
 */
package com.mivoria.rant.rssfeed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DisplayHelper {
    public static long parseDate(String dateStr) {
        // 0 is returned for an empty or unreadable date. A null argument throws before the try.
        long time = 0;
        if (dateStr.length() > 0) {
            try {
                // DateFormat.parse may stop before the end of the string, so text after the
                // seconds, such as a zone offset, is ignored.
                DateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
                // Times are read as Pacific time. Java maps "PST" to America/Los_Angeles, so
                // daylight saving applies.
                formatter.setTimeZone(TimeZone.getTimeZone("PST"));
                Date date = formatter.parse(dateStr);

                time = date.getTime();
            } catch (Exception e) {
                Log.d("Helper", "exception, message=" + e.getMessage());
            }
        }
        return time;
    }

    public static Spannable linkifyHtml(String html, int linkifyMask) {
        Spanned text = Html.fromHtml(html);
        // Linkify.addLinks removes the URLSpans already in its buffer, so the HTML anchors are
        // saved here and put back after it runs.
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        SpannableString buffer = new SpannableString(text);
        Linkify.addLinks(buffer, linkifyMask);

        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            // Each anchor goes back at its original position. Flags 0 gives the default span
            // behaviour.
            buffer.setSpan(span, start, end, 0);
        }

        return buffer;
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        // si picks powers of 1000 with k-style prefixes, or powers of 1024 with Ki-style prefixes.
        int unit = si ? 1000 : 1024;
        // Values under one unit, and negative values, are shown as plain bytes.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of the unit that fits. Example: 1536 with si false gives exp 1,
        // prefix "Ki" and "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal mark may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            // Copies one byte at a time until read() returns -1. An IOException returns whatever
            // bytes were read before it.
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bytes are decoded with the platform's default charset.
        return byteArrayOutputStream.toString();
    }

    /**
     * An empty date gives "". An unreadable one parses as 0, so the difference is the whole epoch
     * and the text is thousands of days ago.
     */
    public static String timeAgo(String dateStr) {
        String timeAgo = "";

        if (dateStr.length() > 0) {
            try {
                // Values are cut down, not rounded: a difference of 90000 ms gives "1 minutes(s)
                // ago".
                long timeStamp = System.currentTimeMillis();
                long postTime = parseDate(dateStr);
                long diff = timeStamp - postTime;

                Log.d("Helper", "diff=" + Long.toString(diff));

                // just now
                if (diff <= 2000) {
                    // A difference of 2 seconds or less, including a future date with a negative
                    // difference, shows "just now".
                    timeAgo = "just now";
                } else if (diff > 2000 && diff < 60000) {
                    timeAgo = Long.toString(TimeUnit.MILLISECONDS.toSeconds(diff)) + " seconds ago";
                } else if (diff >= 60000 && diff < 3600000) {
                    timeAgo = Long.toString(TimeUnit.MILLISECONDS.toMinutes(diff)) + " minutes(s) ago";
                } else if (diff >= 3600000 && diff < 86400000) {
                    timeAgo = Long.toString(TimeUnit.MILLISECONDS.toHours(diff)) + " hour(s) ago";
                } else if (diff >= 86400000) {
                    // Every difference of one day or more is shown in whole days.
                    timeAgo = Long.toString(TimeUnit.MILLISECONDS.toDays(diff)) + " days(s) ago";
                }
            } catch (Exception e) {
                Log.d("Helper", "exception, message=" + e.getMessage());
            }
        }
        return timeAgo;
    }
}
