/*
 * Callback that receives a picked date as day, month and year, a time as hour and minute, or a
 * full Date.
 */
package com.branonia.eioboard.utils;

import java.util.Date;

public interface DateCallback {

    public void onDateReceived(int day, int month, int year);

    public void onTimeReceived(int hour, int minute);

    public void onDateTimeReceived(Date dateTime);
}
