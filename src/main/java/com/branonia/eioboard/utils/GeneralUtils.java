package com.branonia.eioboard.utils;

import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

/*
This class is contains a range of utilities for formatting data etc.
 */
public class GeneralUtils {

    //Maps format ids to date format patterns
    private static Map<Integer, String> dateFormatMap = new HashMap<>();

    //Populates the dateFormatMap if required
    private static void initializeFormatMap() {
        if (dateFormatMap.values().size() == 0){

            //DateTime formats
            dateFormatMap.put(60, "M/d/yyyy h:mm:ss aaa");
            dateFormatMap.put(61, "EEEE, MMMM dd, yyyy h:mm aaa");
            dateFormatMap.put(62, "EEEE, MMMM dd, yyyy h:mm:ss aaa");
            dateFormatMap.put(63, "M/d/yyyy h:mm aaa");
            dateFormatMap.put(64, "EEE, dd MMM yyyy HH:mm:ss' GMT'");
            dateFormatMap.put(65, "yyyy-MM-dd'T'HH:mm:ss");
            dateFormatMap.put(66, "yyyy-MM-dd HH:mm:ssZ");

            //Date formats
            dateFormatMap.put(150, "M/d/yyyy");
            dateFormatMap.put(1060, "M/d/yyyy");
            dateFormatMap.put(151, "EEEE, MMMM dd, yyyy");
            dateFormatMap.put(1061, "EEEE, MMMM dd, yyyy");
            dateFormatMap.put(152, "MMMM dd");
            dateFormatMap.put(1062, "MMMM dd");
            dateFormatMap.put(153, "MMMM, yyyy");
            dateFormatMap.put(1063, "MMMM, yyyy");

            //Time formats
            dateFormatMap.put(160, "h:mm aaa");
            dateFormatMap.put(1066, "h:mm aaa");
            dateFormatMap.put(161, "h:mm aaa");
            dateFormatMap.put(1067, "h:mm:ss aaa");
        }
    }

    //This returns the first non-loopback IPv4 or IPv6 address
    public static String getIPAddress(boolean useIPv4) {
        try {

            //Get the address
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {

                    //As long as it's not loopback
                    if (!addr.isLoopbackAddress()) {

                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);

                        if (useIPv4) {

                            //Return the IPv4 address
                            if (isIPv4) return sAddr;
                        } else {

                            //Return the IPv6 Address
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    //Formats a file size
    public static String formatSize(long size) {

        //Set the default value
        String sizeText = "0";

        //Check the value is greater than 0
        if(size > 0) {

            //Set the valid suffixes
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

            //Split into groups of 1024
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            //Prepare the text value
            sizeText = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        return sizeText;
    }

    //Strips delimiters from a phone number
    public static String unformatPhoneNumber(String phoneString){

        //If the string is not null
        if(phoneString != null && !phoneString.isEmpty()) {

            //Replaces the delimiters with empty strings
            phoneString = phoneString.replace("-", "");
            phoneString = phoneString.replace("\\", "");
            phoneString = phoneString.replace("/", "");
            phoneString = phoneString.replace("(", "");
            phoneString = phoneString.replace(")", "");
            phoneString = phoneString.replace(" ", "");
            phoneString = phoneString.replace("/", "");

            //Return the updated string
            return phoneString;
        }

        return phoneString;
    }

    //Formats a phone number providing it is in a correct format
    public static String formatPhoneNumber(String phoneString) throws Exception {

        //Get the phone utils
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();

        String updatedString = phoneString;
        if(updatedString.startsWith("00")){
            updatedString = "+" + updatedString.substring(2);
            phoneNumber = phoneUtil.parse(updatedString, "ZZ");
        } else {
            phoneNumber = phoneUtil.parse(phoneString, "US");
        }

        //If the number begins with 00 or +, or is longer than 12 characters
        if (updatedString.startsWith("+") || updatedString.startsWith("00") || updatedString.length() > 12) {

            //Return in the international format
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }

        //Return in format for US numbers
        return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    //Determines if the value can be parsed as a long
    public static boolean isNumber(String value) {
        boolean isNumber = true;
        try {

            //Try and parse into a long value
            long val = Long.parseLong(value);
        } catch (Exception ex) {

            //Not a number
            isNumber = false;
        }

        return isNumber;
    }

    //Tries to get a formatted text value from a ContactDetail
    public static String tryFormatText(ContactDetail detail) {

        SimpleDateFormat baseTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        baseTime.setTimeZone(TimeZone.getDefault());

        //Get the current text value
        String value = detail.getValue();

        //Trim the number of extra characters (and try and format it as a number)
        String phoneNumber = value;
        phoneNumber = unformatPhoneNumber(phoneNumber);
        if(phoneNumber.length() >= 10 && PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) && isNumber(phoneNumber)) {

            //Try and convert the number to be readable
            try {

                //If we get here it's a phone number so tidy it
                value = formatPhoneNumber(phoneNumber);
                return value;
            } catch (Exception ex) {

                //Dont do anything, it's probably not a phone number so we can continue to
                //look for dates
            }
        }

        //Initialize the formatter map
        initializeFormatMap();

        //Try and load the DateTime (return the date as-is if we fail)
        SimpleDateFormat dateFormat;
        try {

            //Create the format to use
            String dateFormatS = dateFormatMap.get(detail.getFormatSys());
            if(dateFormatS == null) {
                dateFormatS = detail.getFormat();
            }
            dateFormat = new SimpleDateFormat(dateFormatS);
        } catch(Exception ex) {
            return value;
        }

        //Try and parse the date
        try {

            //Try and parse the date itself
            Date d = tryParseDate(value, !detail.getSystemColumn().equals("DOB"));
            value = dateFormat.format(d);
        } catch (Exception ex){

            //Fall back to the legacy Date string parser
            try {
                Date d = new Date(value);
                value = dateFormat.format(d);
            } catch(Exception ex2) {

                //Don't do anything, it isn't a date we can parse right now
            }
        }

        return value;
    }

    //Tries to parse a date, including timezone formats
    public static Date tryParseDate(String inputDate){
        return tryParseDate(inputDate, true);
    }

    //Tries to parse a date against an ordered list of formats (missing milliseconds etc)
    public static Date tryParseDate(String inputDate, boolean useTimeZones){
        String[] potentialFormats = {"", "", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        if(useTimeZones){
            potentialFormats[0] = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
            potentialFormats[1] = "yyyy-MM-dd'T'HH:mm:ssZ";
        }

        //Loop all of the formats being tried
        for(String format : potentialFormats){
            try {

                //Parse the date into a calendar and return its time
                GregorianCalendar cal = new GregorianCalendar();
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                cal.setTime(sdf.parse(inputDate));
                return cal.getTime();
            } catch(Exception excep){

            }
        }

        return null;
    }
}
