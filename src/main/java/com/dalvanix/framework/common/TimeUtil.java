/*
 * Converts between date strings and second-based or millisecond-based timestamps, and produces
 * ages and short relative-time labels for display. Parsing uses SimpleDateFormat in the device's
 * default time zone. Methods that compare against now read the current clock, so their results
 * change over time. The helpers are independent: some swallow errors and return a fallback string,
 * while others throw ParseException to the caller.
 */
package com.dalvanix.framework.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * 按指定格式解析时间并返回秒级时间戳，解析失败返回空字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String javaToPHPTimestamp(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String s = "";
        try {
            Date date = sdf.parse(dateStr);
            // Integer division drops the milliseconds, so 1700000000999 ms gives "1700000000".
            s = String.valueOf(date.getTime() / 1000);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 根据秒级时间戳计算年龄，失败返回"未知"
     */
    public static String Time2Age(String birthDay_) {
        String s = "未知";
        try {
            // Seconds become milliseconds; a non-numeric string throws here, and the fallback
            // string is returned.
            long longTime = Long.parseLong(birthDay_) * 1000;
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(longTime);
            Calendar current = Calendar.getInstance();
            // Starts from the year difference and subtracts one if this year's birthday has not
            // yet come. For example, a difference of 24, with the birthday on day 20 of the
            // current month and today on day 10, gives 23.
            int age = current.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (current.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
                age--;
            } else if (current.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                    && current.get(Calendar.DATE) < birthday.get(Calendar.DATE)) {
                age--;
            }
            s = String.valueOf(age);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 按指定格式解析生日并计算年龄，失败返回"未知"
     */
    @SuppressLint("SimpleDateFormat")
    public static String Time2Age(String birthDay, String format) {
        String s = "未知";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Any parse failure, including a null string or a null format, is caught and yields
            // the fallback string.
            long longTime = sdf.parse(birthDay).getTime();
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(longTime);
            Calendar current = Calendar.getInstance();
            int age = current.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (current.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
                age--;
            } else if (current.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                    && current.get(Calendar.DATE) < birthday.get(Calendar.DATE)) {
                age--;
            }
            s = String.valueOf(age);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 目前始终返回空字符串
     */
    public static String time2Constellation(String sDt) throws ParseException {
        return "";
    }

    /**
     * 时间格式化
     *
     * @param sDt 例"yyyy-MM-dd HH:mm:ss"
     */
    public static String timeFormat(String sDt) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt22 = sdf.parse(sDt);
        // DateFormat.parse reads only the text its pattern needs, so a trailing ":ss" part is
        // ignored and the result drops seconds. Text that does not start in the pattern's form
        // throws ParseException.
        String sDateTime = sdf.format(dt22);
        System.out.println(sDateTime);
        return sDateTime;
    }

    /**
     * 时间格式化
     *
     * @param sDt 例"MM-dd"
     */
    public static String timeFormat(String sDt, String format) throws ParseException {
        // Reformatting with the parsing pattern normalises the text, so "9:05" parsed with "HH:mm"
        // comes back as "09:05".
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dt22 = sdf.parse(sDt);
        String sDateTime = sdf.format(dt22);
        System.out.println(sDateTime);
        return sDateTime;
    }

    /**
     * 获取时间,单位秒
     */
    public static String time2Long(String sDt) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt2 = sdf.parse(sDt);

        long lTime = dt2.getTime() / 1000;
        return "" + lTime;
    }

    /**
     * 根据时间返回聊天用的描述内容
     *
     * @param sDt 例"yyyy-MM-dd HH:mm:ss"
     */
    public static String chatFriendlyTime(String sDt) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt22 = sdf.parse(sDt);
        Calendar cdr = Calendar.getInstance();
        cdr.setTime(dt22);
        Calendar cdrCurrent = Calendar.getInstance();
        // The same calendar day prints hour and minute, a different year prints year and month,
        // and any other day this year prints month and day.
        if (cdrCurrent.get(Calendar.YEAR) == cdr.get(Calendar.YEAR)
                && cdrCurrent.get(Calendar.DAY_OF_YEAR) == cdr.get(Calendar.DAY_OF_YEAR)) {
            return DateFormat.format("kk:mm", cdr).toString();
        }
        if (cdrCurrent.get(Calendar.YEAR) != cdr.get(Calendar.YEAR)) {
            return DateFormat.format("yyyy-MM", cdr).toString();
        }
        return DateFormat.format("MM-dd", cdr).toString();
    }

    /**
     * 根据java时间戳返回聊天用的描述内容
     *
     * @param timestamp java时间戳
     * @return 描述内容
     */
    public static String friendlyTimeForChatJava(long timestamp) {
        long currentTime = System.currentTimeMillis();
        String ftime = "";
        // Anything under three seconds old, and any timestamp in the future, is shown as just now.
        if (currentTime - timestamp < 3000) {
            ftime = "刚刚";
        } else {
            Calendar cdrTaday = Calendar.getInstance();
            Calendar cdrTimestamp = Calendar.getInstance();
            cdrTimestamp.setTimeInMillis(timestamp);
            // Fields are compared from largest to smallest, and the first one that differs picks
            // the pattern. Another year gives the full date, another month gives month and day,
            // and another day this month adds the time.
            if (cdrTaday.get(Calendar.YEAR) != cdrTimestamp.get(Calendar.YEAR)) {
                ftime = DateFormat.format("yyyy-MM-dd", timestamp).toString();
            } else if (cdrTaday.get(Calendar.MONTH) != cdrTimestamp.get(Calendar.MONTH)) {
                ftime = DateFormat.format("MM-dd", timestamp).toString();
            } else if (cdrTaday.get(Calendar.DATE) != cdrTimestamp.get(Calendar.DATE)) {
                ftime = DateFormat.format("MM-dd kk:mm", timestamp).toString();
            } else {
                ftime = DateFormat.format("kk:mm", timestamp).toString();
            }
        }
        return ftime;
    }

    /**
     * 根据时间长度返回描述内容
     *
     * @param sDt 时间戳字符串，10位按秒处理，否则按毫秒处理
     */
    public static String timeAgo(String sDt) {
        String sAgo = "";
        try {
            //数据加工
            if (TextUtils.isEmpty(sDt)) {
                sAgo = "";
            } else {
                long time = Long.parseLong(sDt);
                // Exactly ten characters means seconds, so "1700000000" becomes 1700000000000 ms;
                // any other length is taken as milliseconds.
                if (sDt.length() == 10) time *= 1000;

                long currentTime = System.currentTimeMillis();
                // Future times give a negative difference and fall into the first branch.
                long sjc = (currentTime - time) / 1000;
                // Buckets run in seconds, then whole minutes, hours and days. For example, 90 s
                // gives one minute, 300 s gives 5 minutes, 10800 s gives 3 hours and 200000 s
                // gives 2 days; 7 days or more fall through to a date.
                if (sjc <= 15) {
                    sAgo = "刚刚";
                } else if (sjc < 120) {
                    sAgo = "1分钟前";
                } else if (sjc / 60 < 60) {
                    sAgo = sjc / 60 + "分钟前";
                } else if (sjc / 60 < 120) {
                    sAgo = "1小时前";
                } else if (sjc / 60 / 60 < 24) {
                    sAgo = sjc / 60 / 60 + "小时前";
                } else if (sjc / 60 / 60 < 48) {
                    sAgo = "1天前";
                } else if (sjc / 60 / 60 / 24 < 7) {
                    sAgo = sjc / 60 / 60 / 24 + "天前";
                } else {
                    Calendar cdrCurrent = Calendar.getInstance();
                    Calendar cdr = Calendar.getInstance();
                    cdr.setTimeInMillis(time);
                    // Dates from an earlier year include a two-digit year; dates from this year
                    // show only month and day.
                    if (cdrCurrent.get(Calendar.YEAR) > cdr.get(Calendar.YEAR))
                        sAgo = DateFormat.format("yy-MM-dd", time).toString();
                    else
                        sAgo = DateFormat.format("MM-dd", time).toString();
                }
            }
        } catch (Exception ex) {
            // Non-numeric input is printed here and mapped to an empty label.
            ex.printStackTrace();
            sAgo = "";
        }
        return sAgo;
    }

    public static String timeAgo(String sDt, String format) {
        Date date;
        try {
            //数据加工
            if (sDt == null)
                sDt = "0";
            long timeStamp = Long.parseLong(sDt);
            // Unlike the one-argument form, the input is always read as seconds.
            date = new Date(timeStamp * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        long timeStamp = date.getTime();

        Date currentTime = new Date();
        long currentTimeStamp = currentTime.getTime();

        long seconds = (currentTimeStamp - timeStamp) / (1000);

        long minutes = Math.abs(seconds / (60));
        long hours = Math.abs(minutes / (60));
        long days = Math.abs(hours / (24));


        // Compared with the one-argument form, this adds a seconds label for 16 to 59 seconds and
        // keeps counting days up to 29. From 30 days on, Android's DateFormat formats the date
        // with the caller's pattern.
        if (seconds <= 15) {
            return "刚刚";
        } else if (seconds < 60) {
            return seconds + "秒前";
        } else if (seconds < 120) {
            return "1分钟前";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 120) {
            return "1小时前";
        } else if (hours < 24) {
            return hours + "小时前";
        } else if (hours < 48) {
            return "1天前";
        } else if (days < 30) {
            return days + "天前";
        } else {
            return DateFormat.format(format, date).toString();
        }
    }

    /**
     * 根据时间获取描述信息（适用于php时间戳）
     *
     * @param times php时间戳
     */
    public static String timeAgoForPHP(long times) {
        // Converts seconds to milliseconds, so 1700000000 becomes 1700000000000, then returns the
        // same labels as timeAgoForJava.
        return timeAgoForJava(times * 1000);
    }

    /**
     * 根据java时间戳获取描述信息
     *
     * @param sDt java时间戳
     * @return 描述内容
     */
    public static String timeAgoForJava(long sDt) {
        String ftime = "";

        long currentTime = System.currentTimeMillis();
        // Same buckets and date fallback as timeAgo(String), but applied to a millisecond value
        // with no parsing or error path.
        long sjc = (currentTime - sDt) / 1000;
        if (sjc <= 15) {
            ftime = "刚刚";
        } else if (sjc < 120) {
            ftime = "1分钟前";
        } else if (sjc / 60 < 60) {
            ftime = sjc / 60 + "分钟前";
        } else if (sjc / 60 < 120) {
            ftime = "1小时前";
        } else if (sjc / 60 / 60 < 24) {
            ftime = sjc / 60 / 60 + "小时前";
        } else if (sjc / 60 / 60 < 48) {
            ftime = "1天前";
        } else if (sjc / 60 / 60 / 24 < 7) {
            ftime = sjc / 60 / 60 / 24 + "天前";
        } else {
            Calendar cdrCurrent = Calendar.getInstance();
            Calendar cdr = Calendar.getInstance();
            cdr.setTimeInMillis(sDt);
            if (cdrCurrent.get(Calendar.YEAR) > cdr.get(Calendar.YEAR))
                ftime = DateFormat.format("yy-MM-dd", sDt).toString();
            else
                ftime = DateFormat.format("MM-dd", sDt).toString();
        }
        return ftime;
    }
}
