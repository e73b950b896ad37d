package com.branonia.eioboard.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Service;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/*
This class is for assisting with google play services things.
 */
public class PlayServicesUtils {

    //Fragment for showing the play services error dialog
    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog;

        // Default constructor. Sets the dialog field to null
        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    //Determines if Google play services are available
    public static boolean servicesConnected(Activity current) {
        boolean success = false;

        //Get the currently available play services
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(current);

        //Check the result
        if (success = ConnectionResult.SUCCESS == resultCode) {
            success = true;
        } else {

            // Get the error dialog from Google Play services
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    current,
                    0);

            // If Google Play services can provide an error dialog
            if (errorDialog != null) {
                // Create a new DialogFragment for the error dialog
                ErrorDialogFragment errorFragment =
                        new ErrorDialogFragment();

                // Set the dialog in the DialogFragment
                errorFragment.setDialog(errorDialog);

                // Show the error dialog in the DialogFragment
                errorFragment.show(
                        current.getFragmentManager(),
                        "MapFragment");
            }
        }

        return success;
    }

    public static boolean servicesConnected(Service current) {
        boolean success = false;

        //Get the currently available play services
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(current);

        //Check the result
        if (success = ConnectionResult.SUCCESS == resultCode) {
            success = true;
        }

        return success;
    }
}
