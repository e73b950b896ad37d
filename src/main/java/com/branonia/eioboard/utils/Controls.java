package com.branonia.eioboard.utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/*
This class is a static class that makes it easier to load views from a parent view.
 */
public class Controls {

    //Gets a button with the specified id
    public static Button getButton(View parent, int id) {

        //Retrieve the button
        return (Button)getView(parent, id);
    }

    //Gets an ImageView with the specified id
    public static ImageView getImageView(View parent, int id) {

        //Retrieve the image view
        return (ImageView)getView(parent, id);
    }

    //Gets a TextView with the specified UI Id
    public static TextView getTextView(View parent, int id) {

        //Retrieve the text view
        return (TextView)getView(parent, id);
    }

    //Gets an EditText with the specified UI ID
    public static EditText getEditText(View parent, int id) {

        //Retrieve the EditText linked to the specified UI id
        return (EditText)getView(parent, id);
    }

    //Gets a control with the specified UI Id
    private static View getView(View parent, int id) {

        //Retrieve the view
        return parent.findViewById(id);
    }
}
