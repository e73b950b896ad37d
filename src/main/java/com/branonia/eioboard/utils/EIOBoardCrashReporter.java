package com.branonia.eioboard.utils;

import android.content.Context;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;
import org.json.JSONException;

/*
This class is for reporting fatal crashes to a webservice so they can be managed more easily.
 */
public class EIOBoardCrashReporter implements ReportSender {

    //Result of the crash report upload
    private boolean success = false;
    private EIOBoardServerException failedReason;

    @Override
    public void send(Context context, CrashReportData crashReportData) throws ReportSenderException {

        //Convert the crash to HTML tags
        String errorMessage = "<pre>";
        try {
            errorMessage += crashReportData.toJSON().toString(4).replace("\\n", "<br/>").replace("\\t", "    ");
        } catch (JSONReportBuilder.JSONReportException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        errorMessage += "</pre>";

        //Upload the error to the server
        DABoard.sendErrorReport("androiddebug@crashreports.example", "EIOBoard Android Exception", errorMessage, "", "", new EIOBoardCallback() {
            @Override
            public void onCallbackComplete(Object returnObject) {
                success = true;
            }

            @Override
            public void onCallbackError(EIOBoardServerException error) {
                success = false;
                failedReason = error;
            }
        });

        //If there was a problem report this to ACRA
        if (!success) {
            throw new ReportSenderException(failedReason.getErrorCode() + " " + failedReason.getMessage());
        }
    }
}
