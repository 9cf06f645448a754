/*
 * Thin static wrappers over Hutool and java.time that format dates as text, turn epoch-millisecond
 * timestamps into local date-times, and count whole hours between two times; the class keeps no
 * state.
 */
package com.syvono.Util;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.LocalDateTimeUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

public class UtilDateTime {

    /** yyyy-MM-dd */
    public static String formatDate(Date date) {
        return DateUtil.formatDate(date);
    }

    /** yyyy-MM-dd */
    public static String formatLocalDate(LocalDate date) {
        return LocalDateTimeUtil.formatNormal(date);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatLocalDateTime(LocalDateTime time) {
        return LocalDateTimeUtil.formatNormal(time);
    }

    /** 毫秒时间戳转为系统时区的时间 */
    public static LocalDateTime getLocalDateTimeFromTimestamp(long timestamp) {
        return LocalDateTimeUtil.of(timestamp);
    }

    /** 相隔的整小时数 */
    public static long betweenHour(LocalDateTime begin, LocalDateTime end) {
        // Duration.toHours truncates toward zero, so 08:00 to 23:10 gives 15, and an end before
        // the begin gives a negative count.
        return Duration.between(begin, end).toHours();
    }
}
