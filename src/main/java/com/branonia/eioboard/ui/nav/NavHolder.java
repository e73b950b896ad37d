package com.branonia.eioboard.ui.nav;

import android.widget.ImageView;
import android.widget.TextView;

/*
This class links the views in a navigation element together so that they can be
managed as a collection.
*/
public class NavHolder {

    private TextView contentText;
    private TextView countText;
    private ImageView imageIcon;

    public NavHolder(TextView contentText, TextView countText, ImageView imageIcon){
        this.contentText = contentText;
        this.countText = countText;
        this.imageIcon = imageIcon;
    }

    public TextView getContentText(){
        return contentText;
    }

    public TextView getCountText(){
        return countText;
    }

    public ImageView getImageIcon(){
        return imageIcon;
    }
}
