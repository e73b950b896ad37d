/*
 * Shows one user's name, status, comment and contact details, and offers call, text, note, email,
 * copy and change-status actions based on them. The user is taken from the "current_user" fragment
 * argument the first time, otherwise from DABoard's mCurrentUser. onResume calls
 * refreshInfo(true), which starts a status request and a contact request through DABoard
 * callbacks. Status results go through updateStatusInfo, while contact results (standard and
 * custom details merged into one ContactDetailAdapter) go through updateContactInfo, which then
 * builds the phone list for the call button. The shared callsMade and callsComplete counters hide
 * the progress bar once completions catch up with requests.
 */
package com.branonia.eioboard.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norratra.android.utils.ImageUtil;
import com.branonia.eioboard.EIOBoardDetails;
import com.branonia.eioboard.EIOBoardFragment;
import com.branonia.eioboard.EIOBoardMain;
import com.branonia.eioboard.EIOBoardSettings;
import com.branonia.eioboard.R;
import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAContactDetails;
import com.branonia.eioboard.da.DAUserStatus;
import com.branonia.eioboard.da.IDAUser;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.security.SecurityObject;
import com.branonia.eioboard.ui.adapaters.ContactDetailAdapter;
import com.branonia.eioboard.utils.ContactDetail;
import com.branonia.eioboard.utils.DetailMap;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own long-click listener for the contact list, so a long press on a detail row opens
 * the action dialog built in onItemLongClick.
 */
public class UserInfoFragment extends EIOBoardFragment implements AdapterView.OnItemLongClickListener {

    // Vars for internal use
    private IDAUser currentUser;
    /**
     * Set by the first successful status request and null until then; refreshInfo(false) uses it
     * to decide whether to redraw from cache or fetch again.
     */
    private DAUserStatus currentStatus;

    // Views and view state
    private TextView userTextView;
    private ListView contactDetails;
    private Button btnUpdateStatus;
    private ProgressBar progressBar;
    /**
     * Holds the standard details plus any custom ones. It stays null until the first
     * standard-detail request succeeds, and refreshInfo(false) reuses it instead of refetching.
     */
    private ContactDetailAdapter cda;
    private Button callButton;
    private Button msgButton;
    /**
     * Entries have the form "Property: value"; the call handlers recover the number from the text
     * after the first ':'.
     */
    private ArrayList<String> numberList;
    /**
     * Most recent dialog shown by showMessagingPopup or onItemLongClick, so onPause can dismiss
     * it.
     */
    private AlertDialog popupDialog;

    /**
     * Makes the "current_user" argument count only once; later lookups fall back to DABoard's
     * signed-in user.
     */
    private boolean firstRun = true;

    /**
     * List position of the last long-pressed row, counted with the header row; the shared dialog
     * handler reads it because it only receives the chosen option index.
     */
    private int mLongClickedDetail = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.trackBreadcrumb("UserInfoFragment.onCreate()");

        // check to see if data has been loaded before getting user info
        if (currentUser == null && savedInstanceState == null) {
            // check to see if user info was passed into fragment
            if (getArguments() != null && firstRun) {
                // Arguments are used only on the first load; after that, or when there are no
                // arguments, the signed-in user from DABoard is shown.
                currentUser = getArguments().getParcelable("current_user");
                firstRun = false;
            } else {
                currentUser = DABoard.getInstance().mCurrentUser;
            }
        }

        setHasOptionsMenu(true);
        // Keeping the instance lets currentUser, currentStatus and cda survive activity
        // recreation, so a non-forced refresh can redraw from them.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreate, so this is where currentUser is first filled in, by the
        // same arguments-then-DABoard rule as onCreate.
        if (currentUser == null) {
            if (getArguments() != null && firstRun) {
                currentUser = getArguments().getParcelable("current_user");
                firstRun = false;
            } else {
                currentUser = DABoard.getInstance().mCurrentUser;
            }
        }

        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Rebuilds the menu now that the fragment is attached, so onCreateOptionsMenu can set the
        // title and inflate items.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (popupDialog != null && popupDialog.isShowing()) {
            // Closes any open message or contact-action dialog so it does not stay up over a
            // paused fragment.
            popupDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the request counters so outstanding counts from this instance do not carry into a
        // later load.
        callsComplete = 0;
        callsMade = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Inflate view and assign views
        View rootView = inflater.inflate(R.layout.fragment_eioboard_user_info, viewGroup, false);
        contactDetails = (ListView) rootView.findViewById(R.id.info_contact_details);

        // Add the header to the list when the layout doesn't already contain it
        if (rootView.findViewById(R.id.user_info_header) == null) {
            View header = inflater.inflate(R.layout.user_info_header, null, false);
            // The header is not selectable, but it still takes position 0, so listener positions
            // are one higher than the detail's index in the adapter.
            contactDetails.addHeaderView(header, null, false);
        }

        userTextView = (TextView) rootView.findViewById(R.id.eio_user_fullname);
        // currentUser must already be set by onAttach or onCreate; the name is written before any
        // network data arrives.
        userTextView.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
        progressBar = (ProgressBar) rootView.findViewById(R.id.user_info_progress_bar);
        // Starts hidden; getStatusInfo shows it when a refresh begins.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);
        callButton = (Button) rootView.findViewById(R.id.btn_user_call);
        msgButton = (Button) rootView.findViewById(R.id.btn_user_text);

        btnUpdateStatus = (Button) rootView.findViewById(R.id.btn_update_status);
        btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnUpdateStatus_Click();
            }
        });
        contactDetails.setOnItemLongClickListener(this);

        // expand the status comment to multiple lines on long press
        final View v = rootView.findViewById(R.id.user_info_header);
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView tView = (TextView) view.findViewById(R.id.eio_info_comment);
                // Lets the comment wrap onto several lines; returning false leaves the long press
                // unconsumed.
                tView.setSingleLine(false);
                return false;
            }
        });

        return rootView;
    }

    /**
     * Incremented by getStatusInfo and getContactInfo before each request; callsComplete is only
     * advanced by toggleProgressBar(false).
     */
    private int callsMade = 0;
    private int callsComplete = 0;
    private void toggleProgressBar(boolean visible){
        if(visible){
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Example: both requests started gives callsMade 2; the first completion raises
            // callsComplete to 1 and the bar stays, the second raises it to 2 and the bar hides.
            // The guard keeps callsComplete from passing callsMade when a cached redraw calls this
            // with nothing outstanding.
            if( callsMade > callsComplete){
                callsComplete++;
            }
            if( callsComplete == callsMade) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh and settings are handled only when hosted by EIOBoardDetails; any other host
        // gets the default handling.
        if( getActivity() instanceof EIOBoardDetails){
            switch(item.getItemId()){
                case R.id.action_refresh:
                    // A forced refresh requests status and contact details again even if cached
                    // copies exist.
                    refreshInfo(true);
                    return true;

                case R.id.action_settings:
                    openSettings();
                    return true;

                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSettings(){
        Logging.trackBreadcrumb("UserInfoFragment.openSettings()");
        Intent intent = new Intent(getActivity(), EIOBoardSettings.class);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While not yet visible nothing is inflated or titled; onActivityCreated and onResume
        // invalidate the menu so this runs again.
        if (isVisible()) {
            // The title reads "My Info" only when the shown user's userSys equals the signed-in
            // user's.
            if (currentUser.getUserSys() == DABoard.getInstance().mCurrentUser.getUserSys())
                getActivity().getActionBar().setTitle("My Info");
            else
                getActivity().getActionBar().setTitle("User Info");
            if( getActivity() instanceof EIOBoardDetails) {
                inflater.inflate(R.menu.eioboard_main, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void getContactInfo(final View v) {
        // Counted before the request. The bar itself is made visible by getStatusInfo, which
        // refreshInfo calls first.
        callsMade++;
        Logging.trackBreadcrumb("UserInfoFragment.updateContactInfo()");
        DABoard.getInstance().getContactDetails(currentUser.getContactSys(), new EIOBoardCallback() {
            @Override
            public void onCallbackComplete(Object returnObject) {
                DAContactDetails cd = (DAContactDetails) returnObject;
                cda = new ContactDetailAdapter(cd.getContactDetails());

                // Custom details are requested only after the standard ones arrive, and are
                // appended to the same adapter.
                DABoard.getInstance().getCustomContactDetails(currentUser.getContactSys(), new EIOBoardCallback() {
                    @Override
                    public void onCallbackComplete(Object returnObject) {
                        DAContactDetails ccd = (DAContactDetails) returnObject;
                        cda.addDetails(ccd.getContactDetails());
                        updateContactInfo(cda, v);
                    }

                    @Override
                    public void onCallbackError(EIOBoardServerException exception) {
                        Logging.logToFile(exception.getMessage());
                        // If the custom request fails, the standard details are still shown and
                        // the completion is still counted through updateContactInfo.
                        updateContactInfo(cda, v);
                    }
                });

            }

            @Override
            public void onCallbackError(EIOBoardServerException exception) {
                Toast.makeText(getActivity(), "Error retrieving contact details... Please try again.", Toast.LENGTH_SHORT).show();
                Logging.logToFile(exception.getMessage());
                exception.printStackTrace();
                // A failed standard request still counts as a completion. cda keeps its previous
                // value (null on a first load), so a later non-forced refresh will ask again.
                toggleProgressBar(false);
            }
        });
    }

    private void updateContactInfo(ContactDetailAdapter cda, View v) {
        // Build up the contact info list
        ImageView imgView = ((ImageView) v.findViewById(R.id.user_image));
        final DetailMap contactDetailMap = cda.getContactDetailMap();

        // The picture is used only when a location is recorded and pictures are licensed. The
        // location is resolved against the app's cache directory, with the default picture passed
        // as the fallback image.
        if (contactDetailMap.containsKey("ContactPictureLocation") && DABoard.getInstance().isPicturesLicensed()) {
            final File usrFile = new File(getActivity().getCacheDir(), contactDetailMap.get("ContactPictureLocation"));
            ImageUtil.loadBitmapAsync(usrFile.getAbsolutePath(), imgView, BitmapFactory.decodeResource(this.getResources(), R.drawable.user_pic_default));
        } else {
            // Posts through a Handler on the main looper so the default image is set on the UI
            // thread.
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.user_pic_default));
                }
            });
        }

        contactDetails.setAdapter(cda);

        if (contactDetailMap.containsKey("Cell")) {
            // Texting is offered only when a "Cell" detail exists, which also guarantees that
            // startSMSIntent finds that key.
            msgButton.setEnabled(true);
            msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!contactDetailMap.containsKey("MobileCarrierSys")) {
                        startSMSIntent();
                    } else {
                        // MobileCarrierSys must hold an integer string. A non-zero value offers
                        // the EIOBoard-or-SMS choice; zero or a missing key goes straight to SMS.
                        int carrierSys = Integer.parseInt(contactDetailMap.get("MobileCarrierSys"));
                        if (carrierSys != 0) {
                            showMessagingPopup();
                        } else {
                            startSMSIntent();
                        }
                    }
                }
            });
        }

        // Counts the contact request as complete before the phone list is built.
        toggleProgressBar(false);
        // Scans every detail in the adapter, including custom ones, for phone numbers.
        setUpAvailableNumbers(cda.getContactDetails());
    }

    // Displays a popup asking whether to message the user or text them
    private void showMessagingPopup() {
        // The option order fixes the indexes below: 0 opens the note form, 1 starts SMS.
        String[] options = { "EIOBoard", "SMS" };
        popupDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Send Message Via")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                launchNoteForm();
                                break;
                            case 1:
                                startSMSIntent();
                                break;
                        }
                    }})
                .show();
    }

    // Starts an intent to open the default texting app with number pre-populated
    private void startSMSIntent() {
        // Strips spaces and parentheses, e.g. "(555) 123 4567" becomes "5551234567"; other
        // characters such as dashes are kept.
        String number = cda.getContactDetailMap().get("Cell").replace(" ", "").replace("(", "").replace(")", "");

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // Starts the messaging app as a new task.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setData(Uri.parse("smsto:" + number));

        startActivity(sendIntent);
    }

    // Brings up the Note submission form
    private void launchNoteForm() {
        // Create bundle for passing arguments to fragment
        Bundle fragmentInfo = new Bundle();
        // Set mode to send a new note
        fragmentInfo.putInt("mode", 2);
        // Set the target of the note
        fragmentInfo.putParcelable("note_target", currentUser);

        // When hosted by the main activity, open the details activity
        if( getActivity() instanceof EIOBoardMain) {
            // Create intent to launch EIOBoardNotesFragment
            Intent sIntent = new Intent(getActivity(), EIOBoardDetails.class);
            // Pass fragmentInfo in a bundle to EIOBoardNotesFragment
            sIntent.putExtra("target_fragment", EIOBoardNotesFragment.class.getName());
            // EIOBoardDetails receives the class name of the fragment to host plus its argument
            // bundle.
            sIntent.putExtra("fragment_info", fragmentInfo);
            // launch notes activity
            startActivity(sIntent);

        } else {
            // In any other host the note form replaces this fragment in place, and the back stack
            // entry returns here.
            EIOBoardNotesFragment ebnFragment = new EIOBoardNotesFragment();
            ebnFragment.setArguments(fragmentInfo);
            getActivity().getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ebnFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    //Finds phone numbers
    private void setUpAvailableNumbers(ArrayList<ContactDetail> details){
        Logging.trackBreadcrumb("UserInfoFragment.setUpAvailableNumbers()");
        // Rebuilt on every call, so the call button's listener reads the latest list.
        numberList = new ArrayList<String>();

        //get the details of the user and add any that look like phone numbers to numberList
        for(ContactDetail detail:details){
            // A detail counts as a phone number only when its unformatted text is at least 10
            // characters long and the whole formatted text matches Patterns.PHONE.
            String s = GeneralUtils.tryFormatText(detail);

            //validate the user has assigned a valid phone number
            if(GeneralUtils.unformatPhoneNumber(s).length() >= 10
                    && Patterns.PHONE.matcher(s).matches()){
                //give the detail the title and its content
                numberList.add(detail.getProperty()+": "+s);
            }
        }

        /** Block of code to setup the clicklistener for the button **/
        final String[] numberListArray = new String[numberList.size()];
        // The array snapshot keeps the same order as numberList, so the dialog index chosen below
        // indexes numberList correctly.
        numberList.toArray(numberListArray);

        //add a clicklistener so that onClick brings up each number in a dialog
        if(numberList.size() > 0){
            // The call button is enabled only when at least one number was found.
            callButton.setEnabled(true);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //if there are more than one number in the detail use a creator to create a dialog
                    if(numberList.size() > 1){
                        // With several numbers the user picks one from a dialog; with exactly one,
                        // the dialer opens directly.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        //set its title
                        builder.setTitle("Choose a Number")
                                .setItems(numberListArray, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //set the intent to the new number
                                        Intent intent = new Intent(Intent.ACTION_DIAL);

                                        // Takes the text after the first ':', e.g. "Cell: (555)
                                        // 123-4567" gives " (555) 123-4567", then unformats it for
                                        // the tel: URI.
                                        String number = GeneralUtils.unformatPhoneNumber
                                                (numberList.get(which).substring(
                                                        numberList.get(which).indexOf(':') + 1));
                                        intent.setData(Uri.parse("tel:" + number));
                                        startActivity(intent);
                                    }
                                });
                        builder.create().show();
                    }
                    //if the detail does not have multiple numbers launch the intent
                    else {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);

                        String number = GeneralUtils.unformatPhoneNumber(numberList.get(0).substring(
                                numberList.get(0).indexOf(':') + 1));
                        intent.setData(Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the shown user under the same key used for the fragment argument.
        super.onSaveInstanceState(outState);
        // Keep the displayed user in the saved state
        outState.putParcelable("current_user", currentUser);
    }

    public void getStatusInfo(final View view){
        // Counts the request, shows the bar and disables Change Status until updateStatusInfo
        // re-enables it.
        callsMade++;
        Logging.trackBreadcrumb("UserInfoFragment.updateStatusInfo()");
        try{
            toggleProgressBar(true);
            btnUpdateStatus.setEnabled(false);
            DABoard.getInstance().getUserStatus(currentUser.getContactSys(), new EIOBoardCallback() {
                @Override
                public void onCallbackComplete(Object returnObject) {
                    currentStatus = (DAUserStatus)returnObject;
                    // For an active user, both this object and DABoard's signed-in user get the
                    // new status, so both hold the same data.
                    if(currentUser instanceof DAActiveUser) {
                        DAActiveUser activeUser = (DAActiveUser) currentUser;
                        activeUser.setCurrentStatus(currentStatus);
                        DABoard.getInstance().mCurrentUser.setCurrentStatus(currentStatus);
                    }
                    updateStatusInfo(view);
                }

                @Override
                public void onCallbackError(EIOBoardServerException exception) {
                    // A failed status request counts as a completion, but the Change Status button
                    // stays disabled.
                    toggleProgressBar(false);
                    ((TextView)view.findViewById(R.id.eio_info_comment)).setText("Error Retrieving User Info");

                    // Create and show toast making the user aware
                    Toast toast = Toast.makeText(getActivity(), "Unable to contact EIOBoard server. Check settings and try again.", Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }catch(Exception e){
            // Only exceptions thrown while issuing the request land here; server failures arrive
            // through onCallbackError.
            e.printStackTrace();
        }
    }

    private void updateStatusInfo(View v){
        TextView statusView = (TextView) v.findViewById(R.id.eio_info_status);
        TextView commentView = (TextView) v.findViewById(R.id.eio_info_comment);

        // When the fragment is not visible, the fetched status stays in currentStatus and a later
        // refreshInfo(false) draws it.
        if(isVisible()) {
            //Get the status color and update the text view
            statusView.setText(currentStatus.getStatus());
            // The status table's color code is looked up by statusSys and prefixed with '#', e.g.
            // "00FF00" gives green, and that color is applied to the text and the picture frame.
            int color = Color.parseColor("#" + DABoard.getInstance().getStatusBySys(currentStatus.getStatusSys()).getColorCode());
            statusView.setTextColor(color);
            View portrait = v.findViewById(R.id.picture_frame);
            portrait.setBackgroundColor(color);

            // if the user has not entered a comment insert dummy text
            commentView.setText((currentStatus.getComment().isEmpty()) ? (getResources().getText(R.string.info_no_comment_text)) : currentStatus.getComment());

            // determine if the user has permission to change status
            boolean editable = (currentUser instanceof DAActiveUser) || (currentUser.getUserSys() == DABoard.getInstance().mCurrentUser.getUserSys());
            // Permission to change other users' statuses comes from the UpdateOthersStatus
            // security object.
            boolean hasPermission = DABoard.getInstance().checkSecurityObject(SecurityObject.EBUpdateOthersStatus, false, -1);
            if (editable || hasPermission) {
                // The button is re-enabled for the user's own record, for an active user, or when
                // the permission is held.
                btnUpdateStatus.setEnabled(true);
            }

            btnUpdateStatus.setText(getText(R.string.btn_change_status));

            toggleProgressBar(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Choose which user to display depending if user is Active User object
        if (currentUser instanceof DAActiveUser && currentUser.getUserSys() != DABoard.getInstance().mCurrentUser.getUserSys()) {
            currentUser = DABoard.getInstance().mCurrentUser;
            userTextView.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
        }

        // Every resume forces a fresh status and contact request.
        refreshInfo(true);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void refreshInfo() {
        // A non-forced refresh reuses cached data where it exists.
        refreshInfo(false);
    }

    public void refreshInfo(boolean force) {
        if (force) {
            getStatusInfo(getView());
            getContactInfo(getView());
        } else {
            // Example: after recreation with both currentStatus and cda set, only redraws happen
            // and no request is sent; if either is null, only that part is requested.
            if(currentStatus != null) {
                updateStatusInfo(getView());
            } else {
                getStatusInfo(getView());
            }

            if(cda != null) {
                updateContactInfo(cda, getView());
            } else {
                getContactInfo(getView());
            }
        }
    }

    private void btnUpdateStatus_Click() {
        Logging.trackBreadcrumb("UserInfoFragment.btnUpdateStatus_Click()");

        // Open the details activity from the main activity, otherwise swap fragments in place
        if( getActivity() instanceof EIOBoardMain) {
            // Load a new activity to change status
            Intent sIntent = new Intent(getActivity(), EIOBoardDetails.class);
            // Both paths hand the shown user to UpdateStatusFragment under "current_user".
            sIntent.putExtra("target_fragment", UpdateStatusFragment.class.getName());

            Bundle fragmentInfo = new Bundle();
            fragmentInfo.putParcelable("current_user", currentUser);
            sIntent.putExtra("fragment_info", fragmentInfo);
            startActivity(sIntent);

        }else{
            // Create a new fragment to replace this fragment and pass it the current user
            UpdateStatusFragment usFragment = new UpdateStatusFragment();

            Bundle fragmentInfo = new Bundle();
            fragmentInfo.putParcelable("current_user", currentUser);
            usFragment.setArguments(fragmentInfo);

            getActivity().getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, usFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private DialogInterface.OnClickListener mContactDetailPopupHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {

            // Looks the row up through the ListView, so the stored position, which counts the
            // header, resolves to the right detail.
            ContactDetail contactDetail = (ContactDetail) contactDetails.getItemAtPosition(mLongClickedDetail);

            switch (which){
                // Option indexes follow alertItems from onItemLongClick: 0 copies the value with
                // the property name as the clip label, 1 opens an email chooser addressed to the
                // value.
                case 0:
                    //Copies the details of the contact to the clipboard
                    ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(contactDetail.getProperty(), contactDetail.getValue()));
                    Toast.makeText(getActivity(), "Content copied to clipboard.", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    //Sends an Email
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The rfc822 type narrows the chooser to apps that handle email messages.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactDetail.getValue()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    break;
                default:
                    break;
            }
        }
    };

    //Used to pull up a dialog with contact options in it
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ContactDetail mContactDetail = (ContactDetail)adapterView.getItemAtPosition(position);

        ArrayList<String> alertOptions = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.contact_detail_actions)));

        if(Patterns.EMAIL_ADDRESS.matcher(mContactDetail.getValue()).matches()){
            // Inserted at index 1 so it lines up with case 1 of the shared handler; this needs the
            // resource array to have at least one entry.
            alertOptions.add(1, "Send Email");
        }

        String[] alertItems = new String[alertOptions.size()];
        alertOptions.toArray(alertItems);


        // Stored because the shared handler only receives the chosen option index.
        mLongClickedDetail = position;

        popupDialog = new AlertDialog.Builder(getActivity())
            .setTitle(mContactDetail.getProperty())
            .setItems(alertItems, mContactDetailPopupHandler)
            .show();

        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
