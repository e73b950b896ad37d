/*
 * Formats dates with a base date-time format, then swaps a leading short date equal to today's,
 * tomorrow's or yesterday's for the matching word. The three comparison strings are built once in
 * the constructor from the current moment, so an instance keeps using that day's values
 * afterwards.
 */
package com.branonia.eioboard.utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RelativeDateFormat extends DateFormat {

    private final DateFormat baseFormat;
    private String currentDay;
    private String nextDay;
    private String lastDay;

    public RelativeDateFormat() {
        this(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()));
    }

    public RelativeDateFormat(DateFormat baseFormat) {
        // Sets DateFormat's inherited calendar and hands the same calendar to the base format, so
        // both use the default zone and locale.
        calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        this.baseFormat = baseFormat;
        baseFormat.setCalendar(calendar);

        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);

        DateFormat df = getDateInstance(DateFormat.SHORT, Locale.getDefault());
        this.setNumberFormat(df.getNumberFormat());
        currentDay = df.format(c.getTime());

        //Check for the next day
        c.add(Calendar.HOUR, 24);
        nextDay = df.format(c.getTime());
        // Subtracting 48 hours from the calendar already moved 24 hours ahead lands 24 hours
        // before now, which gives yesterday's text.
        c.add(Calendar.HOUR, -48);
        lastDay = df.format(c.getTime());


    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        StringBuffer s = baseFormat.format(date, toAppendTo, fieldPosition);
        // Only a prefix match counts, so the time part that the base format appends stays after
        // the word.
        if(s.toString().startsWith(currentDay)) {
            int sIndex = s.indexOf(currentDay);
            s.replace(sIndex, sIndex + currentDay.length(), "Today");
        } else if(s.toString().startsWith(nextDay)) {
            int sIndex = s.indexOf(nextDay);
            s.replace(sIndex, sIndex + nextDay.length(), "Tomorrow");
        } else if(s.toString().startsWith(lastDay)) {
            int sIndex = s.indexOf(lastDay);
            s.replace(sIndex, sIndex + lastDay.length(), "Yesterday");
        }
        return s;
    }

    @Override
    public Date parse(String s, ParsePosition parsePosition) {
        return null;
    }
}
