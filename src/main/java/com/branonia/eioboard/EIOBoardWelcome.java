/*
 * Runs the login screen: it fills the form from stored credentials, validates what the user
 * enters, binds a new DABoard to the configured server and starts a login check whose callback
 * either saves or clears the credentials and opens the splash screen. Intent extras can instead
 * force a login with supplied credentials, after the board cache is cleared, or show an error
 * dialog. onCreate and onNewIntent read these extras, and onStart reads any still on the
 * activity's intent. mAuthTask is non-null while a login is running and blocks a second one. A
 * first-run tutorial overlay stays up until dismissed, and its visibility survives recreation
 * through the saved instance state.
 */
package com.branonia.eioboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAEncryption;
import com.branonia.eioboard.net.EIOBoardAPIException;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.net.NetworkTask;
import com.branonia.eioboard.utils.Logging;

public class EIOBoardWelcome extends Activity
{
    // UI references
    private EditText mUsernameView, mPasswordView;
    /**
     * Set by attemptLogin to the field that gets focus after a failed check; username is checked
     * after password, so when both are empty the username field wins.
     */
    private View focusView;
    private CheckBox mRememberMe;

    // Tasks & Dialogs
    private AlertDialog mErrorDialog;
    /**
     * Non-null from loginCheck until either callback method clears it; attemptLogin refuses to
     * start while it is set, and onStop cancels it.
     */
    private NetworkTask mAuthTask;

    // Other Stuff
    private Boolean mShowTutorial = false;

    /**
     * Default shared preferences holding the first-run flag, the server address, the remember-me
     * flag and the saved username and encrypted password.
     */
    private SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logging.trackBreadcrumb("EIOBoardWelcome.onCreate()");

        setContentView(R.layout.activity_eioboard_welcome);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mRememberMe = (CheckBox)findViewById(R.id.welcome_remember);
        Button login = (Button)findViewById(R.id.welcome_login);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                attemptLogin();
            }
        });

        ImageView settings = (ImageView)findViewById(R.id.welcome_settings);
        settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startSettings();

                if(mShowTutorial)
                    hideTutorial();
            }
        });

        ImageView branonia = (ImageView)findViewById(R.id.welcome_branonia);
        branonia.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startBranoniaWebsite();
            }
        });

        mUsernameView = (EditText)findViewById(R.id.welcome_usrn);
        mPasswordView = (EditText)findViewById(R.id.welcome_pswd);
        // Lets the keyboard's action or Enter key submit the form as the login button does; any
        // other action is left to the default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // A recreated activity restores whether the tutorial was still showing, so rotating the
        // device does not lose it.
        if(savedInstanceState != null)
            this.mShowTutorial = savedInstanceState.getBoolean("tutorial_visible", false);

        // The overlay shows on the first ever visit or when it was visible before recreation; the
        // preference is written at once, so later fresh starts skip it.
        if(!mPreferences.getBoolean("eio_first_welcome", false) || this.mShowTutorial)
        {
            findViewById(R.id.welcome_tutorial).setVisibility(View.VISIBLE);
            findViewById(R.id.welcome_tutorial).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hideTutorial();
                }
            });

            // Highlights the settings icon while the tutorial points at it; hideTutorial makes it
            // transparent again.
            findViewById(R.id.welcome_settings).setBackgroundResource(R.color.text_orange);
            mPreferences.edit().putBoolean("eio_first_welcome", true).apply();
            // Marks the tutorial visible even on the first-run path, so onSaveInstanceState keeps
            // it across recreation although the preference is now true.
            this.mShowTutorial = true;
        }

        // The form is filled from storage before any extras are handled, so a shown error dialog
        // sits over the saved details.
        loadSavedDetails();

        // Check if we should display a dialog
        if (this.getIntent().getExtras() != null)
        {
            Bundle extras = this.getIntent().getExtras();

            // A forced login ignores the form and uses the credentials in the extras; a missing
            // username or password defaults to empty, which attemptLogin then rejects with a field
            // error.
            boolean forced_login = extras.getBoolean("force_login", false);
            if (forced_login)
            {
                String username = extras.getString("username", "");
                String password = extras.getString("password", "");

                DABoard.clearCache(getCacheDir());
                // The cache is cleared before the hasCacheFile check below.
                attemptLogin(username, password);
            }
            else
            {
                String display_error = extras.getString("dialog_message");

                // Only a non-empty message opens a dialog; a missing key gives null, which
                // TextUtils.isEmpty also treats as empty.
                if(!TextUtils.isEmpty(display_error))
                {
                    // Code to display custom message box
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                            .setTitle("Error!")
                            .setMessage(display_error);

                    mErrorDialog = alertDialog.create();
                    mErrorDialog.show();
                }
            }
            // Handled here once: onStart and later starts find no extras left
            this.getIntent().replaceExtras((Bundle) null);
        }

        // A board cache file in the cache directory sends the user straight on to the splash
        // screen, which is told by load_cache to use it.
        if(DABoard.hasCacheFile(getCacheDir()))
        {
            Intent splashIntent = new Intent(EIOBoardWelcome.this, EIOBoardSplashScreen.class);
            splashIntent.putExtra("load_cache", true);

            startActivity(splashIntent);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // May be called if we were already opened; onCreate has handled and removed its own extras
        if (this.getIntent().getExtras() != null)
        {
            Bundle extras = this.getIntent().getExtras();

            // Same handling as in onCreate, for extras still present on the activity's intent.
            boolean forced_login = extras.getBoolean("force_login", false);
            if (forced_login)
            {
                String username = extras.getString("username", "");
                String password = extras.getString("password", "");

                DABoard.clearCache(getCacheDir());
                attemptLogin(username, password);
            }
            else
            {
                String display_error = extras.getString("dialog_message");

                if(!TextUtils.isEmpty(display_error))
                {
                    // Code to display custom message box
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                            .setTitle("Error!")
                            .setMessage(display_error);

                    mErrorDialog = alertDialog.create();
                    mErrorDialog.show();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent newIntent)
    {
        // The framework calls this when the running activity is reused; getIntent still returns
        // the earlier intent, so these extras are handled here and never reach onStart.
        super.onNewIntent(newIntent);

        // Without the stored remember-me flag, the form is emptied so credentials from the last
        // session do not stay on screen.
        if(!mPreferences.getBoolean("eio_remember", false))
        {
            mUsernameView.setText("");
            mPasswordView.setText("");
            mRememberMe.setChecked(false);
        }

        if (newIntent.getExtras() != null)
        {
            Bundle extras = newIntent.getExtras();

            boolean forced_login = extras.getBoolean("force_login", false);
            if (forced_login)
            {
                String username = extras.getString("username", "");
                String password = extras.getString("password", "");

                DABoard.clearCache(getCacheDir());
                attemptLogin(username, password);
            }
            else
            {
                String display_error = extras.getString("dialog_message");

                // Unlike the dialogs in onCreate and onStart, this one has a Continue button that
                // closes it.
                if(!TextUtils.isEmpty(display_error))
                {
                    // Code to display custom message box
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                            .setTitle("Error!")
                            .setPositiveButton("Continue", null)
                            .setMessage(display_error);

                    mErrorDialog = alertDialog.create();
                    mErrorDialog.show();
                }
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Stops the running login task when the activity is no longer visible.
        if(mAuthTask != null)
            mAuthTask.cancel(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Closes an open error dialog so it does not outlive the activity's visible state.
        if(mErrorDialog != null && mErrorDialog.isShowing())
            mErrorDialog.dismiss();
    }

    /**
     * Loads the users saved login information, if any
     */
    private void loadSavedDetails()
    {
        // A failed decryption is logged and the password field is left empty, while the username
        // and remember-me box are still filled.
        DAEncryption encryption = new DAEncryption();
        String username = mPreferences.getString("eio_username", "");
        String password = "";
        boolean rememberMe = mPreferences.getBoolean("eio_remember", false);

        try
        {
            password = encryption.decryptString(mPreferences.getString("eio_password", ""));
        }
        catch(Exception ex)
        {
            Log.d("EIOBoard", "Unable to decrypt password... strange.");
        }

        mUsernameView.setText(username);
        mPasswordView.setText(password);
        mRememberMe.setChecked(rememberMe);
    }

    /**
     * Submits whatever is currently typed in the form.
     */
    private void attemptLogin()
    {
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        attemptLogin(username, password);
    }

    /**
     * Validates both values, and only when both are present replaces the active board and starts
     * the login check.
     */
    private void attemptLogin(String username, String password)
    {
        // A login already in progress makes further attempts do nothing until its callback clears
        // mAuthTask.
        if (mAuthTask != null)
        {
            return;
        }

        // Reset errors.
        mPasswordView.setError(null);
        mUsernameView.setError(null);

        boolean cancel = false;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a username was entered.
        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        }

        // On failure no network call is made and only the field error and focus change.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Reset the session if we already have an active board.
            if(EIOBoard.getInstance().getActiveBoard() != null && EIOBoard.getInstance().getActiveBoard().getServer() != null)
                DABoard.getInstance().resetSessionSys();

            // The line above resets the previous board's session only when it has a server; a
            // fresh board is then built for the server saved under eio_server, or a built-in
            // address when that is unset.
            DABoard daBoard = new DABoard(new EIOBoardServer(mPreferences.getString("eio_server", "https://www.board-service.example")));
            // The board is made active before loginCheck, because the callback stores the user on
            // EIOBoard's active board.
            EIOBoard.getInstance().setActiveBoard(daBoard);

            // The returned task is kept so repeated submits are ignored and onStop can cancel it.
            mAuthTask = EIOBoard.getInstance().getActiveBoard().loginCheck(username, password, mAuthCallback);
        }
    }

    /**
     * Callback event for when the login task has completed
     */
    private EIOBoardCallback mAuthCallback = new EIOBoardCallback()
    {
        @Override
        public void onCallbackComplete(Object returnObject)
        {
            final DAActiveUser userLogin = (DAActiveUser)returnObject;

            // A UserSys of 0 in the result means the credentials were rejected, so only the field
            // error is shown.
            if(userLogin.getUserSys() != 0)
            {
                EIOBoard.getInstance().getActiveBoard().setCurrentUser(userLogin);

                // With remember-me ticked the form's username, the encrypted password and the flag
                // are saved; otherwise all saved credentials are removed and the flag set false,
                // which onNewIntent then uses to blank the form.
                if(mRememberMe.isChecked() )
                {
                    DAEncryption encryption = new DAEncryption();

                    mPreferences.edit().putString("eio_username", mUsernameView.getText().toString())
                            .putString("eio_password", encryption.encryptString(mPasswordView.getText().toString()))
                            .putBoolean("eio_remember", true).apply();
                }
                else
                {
                    mPreferences.edit().remove("eio_username").remove("eio_password").putBoolean("eio_remember", false).apply();
                }

                // Opens the splash screen without load_cache, unlike the cached-board path in
                // onCreate.
                Intent splashIntent = new Intent(EIOBoardWelcome.this, EIOBoardSplashScreen.class);
                startActivity(splashIntent);
            }
            else
                mUsernameView.setError("Invalid Username/Password");

            // Cleared after either outcome so the user can try again.
            mAuthTask = null;
        }

        @Override
        public void onCallbackError(EIOBoardServerException exception)
        {
            // An API error with code 204 is reported as bad credentials, while any other server
            // exception is reported as a communication problem pointing to the settings.
            if(exception instanceof  EIOBoardAPIException)
            {
                EIOBoardAPIException ebapie = (EIOBoardAPIException)exception;
                if(ebapie.getErrorCode() == 204)
                    mUsernameView.setError("Invalid Username/Password");
            }
            else
                mUsernameView.setError("Error communicating with server... Check settings.");

            mAuthTask = null;
        }
    };

    /**
     * Undoes what onCreate set up for the tutorial and clears the flag, so it is not restored
     * after recreation.
     */
    private void hideTutorial()
    {
        findViewById(R.id.welcome_tutorial).setVisibility(View.INVISIBLE);
        findViewById(R.id.welcome_settings).setBackgroundResource(android.R.color.transparent);

        mShowTutorial = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Read back under the same key in onCreate.
        outState.putBoolean("tutorial_visible", mShowTutorial);
    }

    /**
     * When the logo button is pressed, open the vendor's website.
     */
    private void startBranoniaWebsite()
    {
        Logging.trackBreadcrumb("EIOBoardWelcome.startBranoniaWebsite()");

        // Hands a fixed web address to whichever app handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.vendor.example/"));
        startActivity(i);
    }

    private void startSettings()
    {
        Logging.trackBreadcrumb("EIOBoardWelcome.startSettings()");

        Intent sIntent = new Intent(this, EIOBoardSettings.class);
        // If the settings screen is already in the task, the activities above it are closed and
        // that instance is brought forward instead of stacking a new one.
        sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(sIntent);
    }
}
