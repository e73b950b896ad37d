package com.branonia.eioboard.ui.nav;

import android.graphics.drawable.Drawable;

/*
This class represents an element in a navigation list. It manages what should be displayed in
the element (based on supplied data) and the navigation id it stands for.
 */
public class NavigationElement {

    private String contentTxt;
    private int counter = 0;
    private Drawable imageIcon;
    private NavElementType elementType;
    private int navID;

    /*
    The default constructor
    @param elementType type of navigation element this will be
    @param contentTxt content text for the element
    @param navID id of the navigation target
    @param imageIcon image for the navigation element
     */
    public NavigationElement(NavElementType elementType, String contentTxt, int navID, Drawable imageIcon){
        this.elementType = elementType;
        this.contentTxt = contentTxt;
        this.imageIcon = imageIcon;
        this.navID = navID;
    }

    //Gets the element type for this navigation element
    public NavElementType getElementType(){
        return elementType;
    }

    //Get the content text
    public String getContentTxt(){
        return contentTxt;
    }

    //Get the counter
    public int getCounter(){
        return counter;
    }

    //Sets the counter that should be displayed
    public void setCounter(int counter){
        this.counter = counter;
    }

    //Get the navigation icon
    public Drawable getImageIcon(){
        return imageIcon;
    }

    public int getNavID(){
        return navID;
    }

    public enum NavElementType {

        //This is for a heading element
        TITLE(0),

        //This is for a plain navigation element
        SIMPLE(1),

        //This is for a navigation element with a count on it
        SIMPLE_COUNTER(2);

        //Value that represents the navigation type
        private final int elementType;

        private NavElementType(int elementType) {
            this.elementType = elementType;
        }

        //Gets the navigation type
        public int getElementType(){
            return elementType;
        }
    }
}
