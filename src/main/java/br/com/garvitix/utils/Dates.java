package br.com.garvitix.utils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjusters;

public class Dates {

    /**
     * The date that the text gives in the pattern; null for null, empty or unparseable text.
     */
    public static LocalDate toDate(String text, String pattern) {
        if (Strings.isEmpty(text)) {
            return null;
        }
        try {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first day of the month that "MM-yyyy" text gives; null when the text is not one.
     */
    public static LocalDate toDateMonthYear(String text) {
        if (Strings.isEmpty(text)) {
            return null;
        }
        try {
            return YearMonth.parse(text, DateTimeFormatter.ofPattern("MM-yyyy")).atDay(1);
        } catch (Exception e) {
            return null;
        }
    }

    public static LocalDate firstDayOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.firstDayOfMonth());
    }

    public static LocalDate lastDayOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.lastDayOfMonth());
    }

    public static Long daysBetween(LocalDate start, LocalDate end) {
        return ChronoUnit.DAYS.between(start, end);
    }

    public static String format(TemporalAccessor value, String pattern) {
        return value == null ? null : DateTimeFormatter.ofPattern(pattern).format(value);
    }

    public static String format(LocalTime time) {
        return format(time, "HH:mm:ss");
    }
}
