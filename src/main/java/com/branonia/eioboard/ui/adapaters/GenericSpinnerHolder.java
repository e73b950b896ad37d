/*
 * Caches a row's single TextView as its view tag so adapters skip repeated findViewById lookups.
 */
package com.branonia.eioboard.ui.adapaters;

import android.widget.TextView;

public class GenericSpinnerHolder {

    public GenericSpinnerHolder(TextView contentText) {
        this.contentText = contentText;
    }

    private TextView contentText;

    public TextView getContentText() {
        return contentText;
    }
}
