/*
 * Static helpers that turn strings, bytes and doubles into other types with fallback values
 * instead of exceptions, test strings for blank content, split key=value text into a JSONObject,
 * convert dimensions with the application's display metrics, and render a Date as a relative
 * Chinese label. The methods share no state: str2Int0 and str2Byte0 delegate to their defaulted
 * overloads, and strIsNull is the negation of strNotNull.
 */
package com.solviro.reader.util;

import android.content.res.Resources;
import android.util.TypedValue;

import com.solviro.reader.application.ReaderApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class StringUtil {

    /**
     * Decodes buf as UTF-8 and falls back to an empty string only in the encoding catch; a null
     * buf is not caught here.
     */
    public static String getStrByBytes(byte[] buf) {
        String rtnStr;
        try {
            rtnStr = new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            rtnStr = "";
        }
        return rtnStr;
    }

    /**
     * 将double类型转化为byte类型(属于减少精度的操作)
     * 
     * @param d
     */
    public static byte double2Byte(double d) {
        byte rt = 0;
        try {
            // Truncates toward zero by keeping the digits before the decimal point of the plain
            // text, e.g. 12.9 gives "12.9" and byte 12, and -3.7 gives -3. Values outside
            // -128..127, NaN, infinity or text without a point make a call throw, and 0 is
            // returned.
            String sd = BigDecimal.valueOf(d).toPlainString();
            int index = sd.indexOf(".");
            rt = Byte.parseByte(sd.substring(0, index));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * 将byte类型转化为double类型(属于增加精度的操作)
     * 
     * @param b
     */
    public static double byte2double(byte b) {
        double rt = 0;
        try {
            // Goes through the decimal text of b, so the value is unchanged, e.g. -5 becomes -5.0.
            String sd = b + "";
            rt = Double.parseDouble(sd);
        } catch (Exception e) {
        }
        return rt;
    }

    /**
     * Returns defaultValue for null or unparsable input, e.g. ("12", 7) gives 12 and ("1.5", 7)
     * gives 7.
     */
    public static int str2Int(String str, int defaultValue) {
        int result = defaultValue;
        if (str != null) {
            try {
                result = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Unlike the defaulted overload, null yields 0 while non-numeric text yields -1, so the two
     * cases can be told apart.
     */
    public static int str2Int(String str) {
        int rt = 0;
        if (str != null) {
            rt = -1;
            try {
                rt = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        return rt;
    }

    /**
     * Same convention as str2Int(String): null gives 0.0, unparsable text gives -1.0.
     */
    public static double str2Double(String str) {
        double rt = 0.0;
        if (str != null) {
            rt = -1;
            try {
                rt = Double.parseDouble(str);
            } catch (Exception e) {
            }
        }
        return rt;
    }

    /**
     * Returns null only for null input; any other text that is not "true", ignoring case, yields
     * false, since Boolean.parseBoolean does not throw.
     */
    public static Boolean str2Boolean(String str) {
        Boolean rt = null;
        if (str != null) {
            try {
                rt = Boolean.parseBoolean(str);
            } catch (Exception e) {
            }
        }
        return rt;
    }

    public static int str2Int0(String str) {
        return str2Int(str, 0);
    }

    public static boolean strNotNull(String s) {
        return (s != null && s.trim().length() != 0 && s.replaceAll("　", "")
                .length() != 0) ? true : false;
    }

    public static boolean strIsNull(String s) {
        return !strNotNull(s);
    }

    public static byte str2Byte0(String str) {
        return str2Byte(str, (byte) 0);
    }

    /**
     * Unlike str2Int, null is not checked first; parseByte throws on null, and the catch returns
     * defaultValue, as it does for text outside -128..127.
     */
    public static byte str2Byte(String str, byte defaultValue) {
        byte result = defaultValue;
        try {
            result = Byte.parseByte(str);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Splits str by the regex split, takes the text before the first '=' as key and everything
     * after it as value, so "a=1&b=x=y" with "&" gives a→1 and b→x=y, and a repeated key keeps its
     * last value. A pair without '=' makes substring throw, which ends the loop and returns the
     * keys added so far; a null str returns an empty object.
     */
    public static JSONObject string2JSON(String str, String split) {
        JSONObject json = new JSONObject();
        try {
            String[] arrStr = str.split(split);
            for (int i = 0; i < arrStr.length; i++) {
                String[] arrKeyValue = arrStr[i].split("=");
                json.put(arrKeyValue[0], arrStr[i].substring(arrKeyValue[0]
                        .length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Converts size in the given TypedValue unit, such as dp or sp, to pixels, so
     * ReaderApplication.getInstance() must already be set.
     */
    public static float getRawSize(int unit, float size) {
        Resources res = ReaderApplication.getInstance().getResources();
        return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
    }

    public static String showTime(Date date) {
        if (date == null) {
            return null;
        }

        // Start of the current day in the fixed UTC+8 zone marks the boundary between today's
        // labels and older ones.
        final Calendar cal = Calendar.getInstance(TimeZone
                .getTimeZone("GMT+08:00"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // Past that boundary the elapsed seconds choose the label: up to 10 gives "10秒前", up to 50
        // rounds up to a multiple of ten (23 s gives 30秒前), under an hour rounds up to minutes (61
        // s gives 2分钟前), otherwise 今天 with HH:mm. A future date gives a negative count and lands
        // in the first case.
        if (date.getTime() > cal.getTimeInMillis()) {
            float seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
            if (seconds <= 10) {
                return "10秒前";
            } else if (seconds <= 50) {
                return (int) Math.ceil(seconds / 10) * 10 + "秒前";
            } else if (seconds < 3600) {
                return (int) Math.ceil(seconds / 60) + "分钟前";
            } else if (seconds < 3600 * 24) {
                final DateFormat df = new SimpleDateFormat("HH:mm");
                return "今天" + df.format(date);
            }

        }

        // Moving the boundary back one day catches anything since the start of yesterday.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        if (date.getTime() > cal.getTimeInMillis()) {
            final DateFormat df = new SimpleDateFormat("HH:mm");
            return "昨天" + df.format(date);
        }

        DateFormat df;
        // Older dates omit the year when it matches the boundary calendar's year; getYear counts
        // from 1900, hence the addition. The formatters use the device's default zone, not UTC+8.
        if (cal.get(Calendar.YEAR) == date.getYear() + 1900) {
            df = new SimpleDateFormat("MM-dd");
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd");
        }
        return df.format(date);
    }
}
