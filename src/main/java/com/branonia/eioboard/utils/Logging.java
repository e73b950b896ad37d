package com.branonia.eioboard.utils;

import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/*
This class performs essential logging functions for reporting crashes.
 */
public class Logging {

    //Keys that are being used for breadcrumbs
    private static ArrayList<String> keys = new ArrayList<String>();

    public static void trackBreadcrumb(String data) {

        //Generate the key
        String key = "Event at " + System.currentTimeMillis();

        //If we've exceeded 10 breadcrumbs remove the first one
        if((keys.size() + 1) > 10) {
            ACRA.getErrorReporter().removeCustomData(keys.get(0));
            keys.remove(0);
        }

        //Add the new breadcrumb
        keys.add(key);
        ACRA.getErrorReporter().putCustomData(key, data);
    }

    //Adds the user data to the report
    public static void addUserData() {

        //Get the current user and ACRA object
        DAActiveUser currentUser = DABoard.getInstance().mCurrentUser;
        ErrorReporter reporter = ACRA.getErrorReporter();
        reporter.putCustomData("user_organization", "" + currentUser.getPrimaryOrganizationSys());
        reporter.putCustomData("user_full_name", currentUser.getFirstName() + " " + currentUser.getLastName());
        reporter.putCustomData("user_sys", "" + currentUser.getUserSys());
        reporter.putCustomData("user_email", currentUser.getEmailAddress());
    }

    public static void logToFile(String text) {
    }
}
