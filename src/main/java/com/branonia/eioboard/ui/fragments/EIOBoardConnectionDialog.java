/*
 * Tests a server connection and login, and shows the results in a dialog. setDetails must supply
 * the board and credentials before show, which starts the work right after displaying the dialog.
 * The work runs as a chain: a database version request, whose async callback stores the result and
 * requests the Android interface version, then on completion the version fields, the app's own
 * versionName and a login check. Every text update goes through setText, which posts to the UI
 * thread and is dropped once the fragment has no activity.
 */
package com.branonia.eioboard.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAInterfaceVersion;
import com.branonia.eioboard.net.EIOBoardAPIException;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.utils.Controls;

public class EIOBoardConnectionDialog extends DialogFragment {

    private TextView recVersion;

    private TextView login;
    private TextView appVersion;
    private TextView databaseVersion;

    /**
     * Credentials used only for the login check that show starts.
     */
    private String usrn;
    private String pswd;

    /**
     * Board under test; show writes its databaseInterfaceInfo, androidInterfaceInfo and
     * mCurrentUser fields.
     */
    private DABoard testBoard;
    private DAInterfaceVersion aplicationVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.test_connection_dialog, null);

        databaseVersion = Controls.getTextView(view, R.id.db_version);
        appVersion = Controls.getTextView(view, R.id.app_version);
        recVersion = Controls.getTextView(view, R.id.rec_version);
        login = Controls.getTextView(view, R.id.login);

        // The Continue listener is empty; AlertDialog dismisses itself on any button, so Continue
        // only closes the dialog.
        builder.setView(view)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setTitle("Test Connection");

        return builder.create();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {

        super.show(manager, tag);

        testBoard.getDatabaseVersion(new EIOBoardCallback() {
            @Override
            public void onCallbackAsync(Object returnObject) {
                // Stores the database version on the board and starts the Android interface
                // version request from inside this callback.
                testBoard.databaseInterfaceInfo = (DAInterfaceVersion) returnObject;

                testBoard.getAndroidInterfaceVersion(new EIOBoardCallback() {
                    @Override
                    public void onCallbackComplete(Object returnObject) {
                        testBoard.androidInterfaceInfo = (DAInterfaceVersion) returnObject;
                    }

                    @Override
                    public void onCallbackError(EIOBoardServerException exception) {

                    }
                });
            }

            @Override
            public void onCallbackComplete(Object returnObject) {
                // Reads the databaseInterfaceInfo stored in onCallbackAsync; the recommended
                // version shows Unknown while androidInterfaceInfo is null.
                setText(databaseVersion, testBoard.databaseInterfaceInfo.getVersionString());

                if (testBoard.androidInterfaceInfo != null) {
                    setText(recVersion, testBoard.androidInterfaceInfo.getVersionString());
                } else {
                    setText(recVersion, "Unknown");
                }

                try {
                    // Shows the installed app's versionName; a NameNotFoundException shows ERROR
                    // instead.
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                    setText(appVersion, pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    setText(appVersion, "ERROR");
                }

                testBoard.loginCheck(usrn, pswd, new EIOBoardCallback() {
                    @Override
                    public void onCallbackComplete(Object returnObject) {
                        DAActiveUser curUser = (DAActiveUser) returnObject;

                        // The board's current user is replaced by the result even when login
                        // fails, including with null.
                        testBoard.mCurrentUser = curUser;

                        // A null result or user key 0 counts as rejected credentials.
                        if (curUser == null || curUser.getUserSys() == 0) {
                            setText(login, "Invalid Username/Password");
                        } else {
                            setText(login, "Successful!");
                        }
                    }

                    @Override
                    public void onCallbackError(EIOBoardServerException exception) {
                        // An EIOBoardAPIException is reported as rejected credentials, and any
                        // other error as a timeout.
                        if(exception instanceof EIOBoardAPIException) {
                            setText(login, "Invalid Username/Password");
                        } else {
                            setText(login, "Connection timeout. Check credentials.");
                        }
                    }
                });
            }

            @Override
            public void onCallbackError(EIOBoardServerException exception) {
                // Error code 300 is reported as an untrusted SSL certificate and any other code as
                // a failure to reach the server; both go on the login line because no login was
                // attempted.
                if(exception.getErrorCode() == 300) {
                    setText(login, "Untrusted SSL Certificate");
                } else {
                    setText(login, "Error contacting server");
                }
            }
        });
    }

    /**
     * Posts the update to the UI thread, so callbacks may call it from any thread; when the
     * fragment is detached, getActivity is null and the text is dropped.
     */
    private void setText(final TextView tView, final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tView.setText(text);
                }
            });
        }
    }

    /**
     * Must run before show, which uses all three values.
     */
    public void setDetails(DABoard testBoard, String usrn, String pswd) {
        this.testBoard = testBoard;
        this.usrn = usrn;
        this.pswd = pswd;
    }
}
