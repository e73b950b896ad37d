package com.branonia.eioboard.utils;

import java.util.Date;

public interface DateCallback {

    public void onDateReceived(int year, int month, int day);

    public void onTimeReceived(int hour, int minute);

    public void onDateTimeReceived(Date dateTime);
}
