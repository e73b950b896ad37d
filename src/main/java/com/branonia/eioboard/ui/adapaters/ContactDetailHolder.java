/*
 * Holds a contact row's field-name and value TextViews as the view's tag, so getView skips
 * repeated findViewById calls.
 */
package com.branonia.eioboard.ui.adapaters;

import android.widget.TextView;

public class ContactDetailHolder {
    private TextView propertyView;
    private TextView valueView;

    public TextView getPropertyView() {
        return propertyView;
    }

    public void setPropertyView(TextView propertyView) {
        this.propertyView = propertyView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public void setValueView(TextView valueView) {
        this.valueView = valueView;
    }
}
