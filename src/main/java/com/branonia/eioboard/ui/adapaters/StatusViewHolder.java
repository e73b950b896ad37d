/*
 * Caches a row's subviews; StatusViewAdapater.getView stores it as the row's tag so recycled rows
 * reuse the lookups.
 */
package com.branonia.eioboard.ui.adapaters;

import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class StatusViewHolder {
    public TextView comment;
    public TextView userName;
    public TextView status;
    public TextView statusDate;
    public ImageView userPic;
    public TableRow picBackground;
}
